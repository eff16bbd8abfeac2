/*
 * Refreshes a token method in the order's method list from a new bank list. It removes the method
 * when no saved token matches those banks; otherwise it replaces it with a copy holding the banks
 * and linked tokens.
 */
package app.checkout.payment

import payment.method.state.CheckoutAction
import app.navigation.NavigationOption
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod

class TokenBanksMapper(
    private val source: PaymentOptionSource,
    private val token: PaymentMethod.Token,
    private val orderInfo: NavigationOption.OrderMethods
)  : Function<List<Bank>, CheckoutAction.TokenUpdateState> {

    override fun apply(banks: List<Bank>): CheckoutAction.TokenUpdateState {

        val codes = banks.map(Bank::bankCode)
        val paymentTokens = token.paymentTokens.filter { codes.contains(it.bankCode) }
        val orderId = orderInfo.order
        // toMutableList makes a new list, so the order option's own list keeps the original token
        // and is used later to find its position.
        val methods = orderInfo.methods.toMutableList()

        return if (paymentTokens.isEmpty()) {
            // On removal no index is passed, leaving the state's default.
            methods.remove(token)
            CheckoutAction.TokenUpdateState(orderId, methods)
        } else {
            // The position comes from equality with the stored token, e.g. a token at position 2
            // is replaced there and index 2 is reported.
            val index = methods.indexOf(token)
            val updatedItem = token.copy(banks = banks, paymentTokens = paymentTokens.map {
                val bank = banks.firstOrNull { bank -> bank.bankCode == it.bankCode }
                // Each kept token gets the first bank with its code and an internal flag from the
                // source's card check.
                it.copy(
                    bank = bank,
                    isInternal = source.isInternalBankCard(it, bank)
                )
            }.toMutableList())
            methods[index] = updatedItem
            val bankIndex = orderInfo.methods.indexOf(token)

            CheckoutAction.TokenUpdateState(orderId, methods, bankIndex)
        }
    }
}
