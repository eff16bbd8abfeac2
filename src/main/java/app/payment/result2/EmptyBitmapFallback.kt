/*
 * Rx error handler that ignores the throwable and yields a ShowLogo action with no bitmap.
 */
package app.payment.result2

import io.reactivex.functions.Function
import app.payment.transfer.state.PaymentAction

object EmptyBitmapFallback : Function<Throwable, PaymentAction> {

    override fun apply(t: Throwable): PaymentAction {
        return PaymentAction.ShowLogo(null)
    }
}
