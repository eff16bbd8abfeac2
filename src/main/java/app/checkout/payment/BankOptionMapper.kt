/*
 * Checks a chosen bank against an installment method's amount limits and requested period, and
 * yields the state that blocks it, or the bank method state when it passes.
 */
package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod

class BankOptionMapper(
    private val source: PaymentOptionSource,
    private val bank: Bank,
    private val method: PaymentMethod
) : Function<PaymentMethod, CheckoutAction> {

    override fun apply(it: PaymentMethod): CheckoutAction {

        if (it is PaymentMethod.Installment) {
            when {
                // The minimum is checked before the maximum, so a bank failing both reports only
                // the minimum; a missing amount is reported as 0.0.
                !bank.validMinAmountInstallment -> {
                    return CheckoutAction.InstallmentMinState(bank.bankName, bank.minAmount ?: 0.0)
                }

                !bank.validMaxAmountInstallment -> {
                    return CheckoutAction.InstallmentMaxState(bank.bankName, bank.maxAmount ?: 0.0)
                }
            }
            // A period of 0 or less skips the check; otherwise it is compared as text, e.g. period
            // 6 must appear as "6" in the bank's periods.
            if (source.paymentOption.period > 0) {
                val periods = bank.getPeriods()
                val period = source.paymentOption.period.toString()
                if (!periods.contains(period)) {
                    return CheckoutAction.PeriodState(bank.bankName, period)
                }
            }
        }

        // Non-installment inputs always end here, and the constructor's method is returned, not
        // the mapped input.
        return CheckoutAction.BankMethodState(method, bank)
    }
}
