/*
 * On close, emits Dismiss only when methodIndex and itemIndex are both -1; any other state, even
 * with one index set, emits ClearSelection.
 */
package app.payment.ui.method

import io.reactivex.functions.Function
import payment.selection.state.PaymentAction
import payment.selection.state.PaymentState

object NoSelectionMapper : Function<PaymentState, PaymentAction> {
    override fun apply(state: PaymentState): PaymentAction {
        return if (state.methodIndex == -1 && state.itemIndex == -1) {
            PaymentAction.Dismiss
        } else {
            PaymentAction.ClearSelection
        }
    }
}
