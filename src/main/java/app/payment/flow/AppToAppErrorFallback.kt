/*
 * Recovers from any error by returning the captured method, cast to the app to app type,
 * unchanged.
 */
package app.payment.flow

import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.PaymentMethod

internal class AppToAppErrorFallback(private val method: PaymentMethod) : Function<Throwable, PaymentMethod.AppToApp> {
    override fun apply(throwable: Throwable): PaymentMethod.AppToApp {
        return method as PaymentMethod.AppToApp
    }
}
