/*
 * Wraps any throwable unchanged into a checkout error state, for use as an error mapping in a
 * stream.
 */
package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function

object ErrorFailureMapper : Function<Throwable, CheckoutAction.ErrorState> {

    override fun apply(error: Throwable): CheckoutAction.ErrorState {
        return CheckoutAction.ErrorState(error)
    }
}
