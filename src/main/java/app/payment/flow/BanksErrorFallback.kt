/*
 * Recovers from a failed bank lookup by returning the captured method unchanged, without fetched
 * banks.
 */
package app.payment.flow

import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.PaymentMethod

internal class BanksErrorFallback(private val method: PaymentMethod) : Function<Throwable, PaymentMethod> {
    override fun apply(throwable: Throwable): PaymentMethod {
        return method
    }
}
