/*
 * Maps a throwable to a checkout error state holding the same throwable, for stream error
 * handling.
 */
package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function

object ThrowableFailureMapper : Function<Throwable, CheckoutAction.ErrorState> {

    override fun apply(error: Throwable): CheckoutAction.ErrorState {
        return CheckoutAction.ErrorState(error)
    }
}
