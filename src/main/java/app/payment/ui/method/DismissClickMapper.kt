/*
 * Maps every dismiss click to Idle, ignoring the boolean value.
 */
package app.payment.ui.method

import io.reactivex.functions.Function
import payment.selection.state.PaymentAction

object DismissClickMapper: Function<Boolean, PaymentAction> {
    override fun apply(t: Boolean): PaymentAction = PaymentAction.Idle
}
