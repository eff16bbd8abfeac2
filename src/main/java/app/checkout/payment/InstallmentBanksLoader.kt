/*
 * When the flag is true, fetches the banks supported for a payment method, filters them by method
 * and amount, and maps the list to a checkout action; a false flag gives a loading state without
 * any request.
 */
package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.Single
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.SupportedBankRequest

class InstallmentBanksLoader(
    private val source: PaymentOptionSource,
    private val method: PaymentMethod,
    private val amount: Double
) : Function<Boolean, Single<CheckoutAction>> {

    override fun apply(flag: Boolean): Single<CheckoutAction> {

        return if (flag) {
            // The request combines the method type with the payment option's item code and
            // transaction type value.
            val request = SupportedBankRequest(
                method.type,
                source.paymentOption.itemCode,
                source.paymentOption.transactionType.value
            )
            source.paymentRepository.getSupportedBanks(request)
                .compose(InstallmentFilter(method, amount))
                .map { bankList ->
                    when {
                        // For installment methods, the minimum check runs before the maximum one,
                        // and both report an empty name and 0.0. An empty list fails the minimum
                        // check, so such methods never reach the empty-bank state.
                        method is PaymentMethod.Installment && !bankList.any { it.validMinAmountInstallment } -> {
                            CheckoutAction.InstallmentMinState("", 0.0)
                        }

                        method is PaymentMethod.Installment && !bankList.any { it.validMaxAmountInstallment } -> {
                            CheckoutAction.InstallmentMaxState("", 0.0)
                        }

                        // Non-installment methods skip the limit checks and only separate a
                        // non-empty list from an empty one.
                        bankList.isNotEmpty() -> CheckoutAction.BankListState(bankList)
                        else -> CheckoutAction.EmptyBankState
                    }
                }
        } else {
            Single.just(CheckoutAction.LoadingState)
        }
    }
}
