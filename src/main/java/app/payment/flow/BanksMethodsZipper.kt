/*
 * Combines a bank list with a payment token list, keeping only tokens whose bankCode equals some
 * bank's code, and wraps each one in a TokenWrapper. As an RxJava BiFunction, it can merge two
 * streams in a zip.
 */
package app.payment.flow

import io.reactivex.functions.BiFunction
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.TokenWrapper

object BanksMethodsZipper : BiFunction<List<Bank>, List<PaymentToken>, List<TokenWrapper>> {

    override fun apply(banks: List<Bank>, tokens: List<PaymentToken>): List<TokenWrapper> {
        val banksArr = banks.map { it.bankCode }.apply {
            forEach { println("Bank code = $it") }
        }
        // contains scans the whole code list for each token, so the work grows as banks times
        // tokens.
        val filteredTokens = tokens.filter { banksArr.contains(it.bankCode) }.toMutableList()

        // Null code, number and id become empty strings, and logoUrl passes through unchanged. No
        // tokens or no matches give an empty list.
        return filteredTokens.map {
            TokenWrapper(
                    bankCode = it.bankCode ?: "",
                    bankNumber = it.bankNumber ?: "",
                    paymentTokenId = it.paymentTokenId ?: "",
                    logoUrl = it.logoUrl
            )
        }
    }
}
