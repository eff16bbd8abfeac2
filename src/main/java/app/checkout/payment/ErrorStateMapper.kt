/*
 * Converts a throwable into a checkout error state carrying it unchanged, so stream failures
 * become ordinary states.
 */
package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function

object ErrorStateMapper : Function<Throwable, CheckoutAction.ErrorState> {

    override fun apply(error: Throwable): CheckoutAction.ErrorState {
        return CheckoutAction.ErrorState(error)
    }
}
