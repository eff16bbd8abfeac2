/*
 * Maps a stream error to a checkout error state that holds the original throwable as given.
 */
package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function

object ExceptionFailureMapper : Function<Throwable, CheckoutAction.ErrorState> {

    override fun apply(error: Throwable): CheckoutAction.ErrorState {
        return CheckoutAction.ErrorState(error)
    }
}
