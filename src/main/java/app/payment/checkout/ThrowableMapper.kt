/*
 * Rx function that wraps any Throwable in a PaymentFailedAction, turning errors into a failure
 * action.
 */
package app.payment.checkout

import payment.confirm.PaymentAction
import io.reactivex.functions.Function

object ThrowableMapper : Function<Throwable, PaymentAction> {

    override fun apply(it: Throwable): PaymentAction {
        return PaymentAction.PaymentFailedAction(it)
    }
}
