/*
 * Returns a copy of a bank with its minimum and maximum installment-amount validity flags
 * recomputed for the filter's amount. InstallmentBanksMapper applies it only when the filter's
 * method is an Installment, so the cast below holds.
 */
package app.checkout.payment

import io.reactivex.functions.Function
import vn.wellaren.core.ext.orZero
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod

class BankInstallmentMapper(private val context: InstallmentBanksMapper) : Function<Bank, Bank> {
  override fun apply(bank: Bank): Bank = context.filter.method.run {
    this as PaymentMethod.Installment
    val amount = context.filter.amount.orZero()
    bank.copy(
        validMinAmountInstallment = isValidMinAmountInstallment(amount, bank),
        validMaxAmountInstallment = isValidMaxAmountInstallment(amount, bank)
    )
  }
}
