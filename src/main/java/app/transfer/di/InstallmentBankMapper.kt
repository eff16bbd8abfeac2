/*
 * Recomputes one bank's installment min and max amount validity flags, using the Installment
 * method and amount held by the owning InstallmentBanksMapper's filter, with a null amount treated
 * by orZero.
 */
package app.transfer.di

import io.reactivex.functions.Function
import vn.wellaren.core.ext.orZero
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod

internal class InstallmentBankMapper(
    private val source: InstallmentBanksMapper
) : Function<Bank, Bank> {

    @Throws(Exception::class)
    override fun apply(bank: Bank): Bank {
        // The casts throw unless the filter method is Installment; InstallmentBanksMapper builds
        // this mapper only in its Installment branch.
        return bank.copy(
            validMaxAmountInstallment = (source.filter.method as PaymentMethod.Installment)
                .isValidMaxAmountInstallment(source.filter.amount.orZero(), bank),
            validMinAmountInstallment = (source.filter.method as PaymentMethod.Installment)
                .isValidMinAmountInstallment(source.filter.amount.orZero(), bank)
        )
    }
}
