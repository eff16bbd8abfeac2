/*
 * Builds a token update state for the bank option's order from a payment method, always as a
 * one-item list with index 0.
 */
package app.checkout.payment

import payment.method.state.CheckoutAction
import app.navigation.NavigationOption
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod

class PaymentMethodMapper(
    private val source: PaymentOptionSource,
    private val checkout: NavigationOption.BankOption
) : Function<PaymentMethod, CheckoutAction.TokenUpdateState> {

    override fun apply(paymentMethod: PaymentMethod): CheckoutAction.TokenUpdateState {
        // For token methods, saved tokens whose bank code matches none of the method's banks are
        // dropped, e.g. bank codes A and B keep tokens for A and B and drop a token for C.
        return if (paymentMethod is PaymentMethod.Token) {
            val banks = paymentMethod.banks
            val codes = banks.map(Bank::bankCode)
            val tokens = paymentMethod.paymentTokens.filter {
                codes.contains(it.bankCode)
            }

            CheckoutAction.TokenUpdateState(
                checkout.order, listOf(paymentMethod.copy(paymentTokens = tokens.map {
                    // Each kept token is linked to the first bank with its code and flagged
                    // internal through the source's card-prefix check.
                    val bank = banks.firstOrNull { bank -> bank.bankCode == it.bankCode }

                    it.copy(
                        bank = bank,
                        isInternal = source.isInternalBankCard(it, bank)
                    )
                }.toMutableList())), 0
            )


        } else CheckoutAction.TokenUpdateState(checkout.order, listOf(paymentMethod), 0)

    }
}
