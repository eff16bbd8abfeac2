/*
 * Forwards each state the store emits to the view's render.
 */
package app.payment.ui.method

import payment.selection.state.PaymentState

class StateRenderer(private val view: PaymentMethodView) : Function1<PaymentState, Unit> {
    override fun invoke(state: PaymentState) {
        view.render(state)
    }

}
