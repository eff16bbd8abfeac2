package vn.wellaren.paymentsdk

import io.reactivex.functions.Function

import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod

/**
 * Behaves the same as PaymentMethodBanksMapper: copies the method with the given banks and null.
 */
internal class PaymentMethodBanksSetter(private val method: PaymentMethod) : Function<List<Bank>, PaymentMethod> {
    override fun apply(banks: List<Bank>): PaymentMethod {
        return method.copy(banks, null)
    }
}
