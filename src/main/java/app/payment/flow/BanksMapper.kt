/*
 * Copies the captured method with its banks replaced by the fetched list, as the success step of
 * the bank lookup.
 */
package app.payment.flow

import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod

internal class BanksMapper(private val method: PaymentMethod) : Function<List<Bank>, PaymentMethod> {
    override fun apply(banks: List<Bank>): PaymentMethod {
        return method.copy(banks = banks)
    }
}
