/*
 * Builds a payment method from a fetched bank list by copying the captured method with the banks
 * as the first copy argument and null as the second.
 */
package vn.wellaren.paymentsdk

import io.reactivex.functions.Function

import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod

internal class PaymentMethodBanksMapper(private val method: PaymentMethod) : Function<List<Bank>, PaymentMethod> {
    override fun apply(banks: List<Bank>): PaymentMethod {
        return method.copy(banks, null)
    }
}
