/*
 * Merges freshly fetched payment tokens into a list of payment methods. It copies the list and
 * finds the given token method by equality. It replaces that method with a copy that holds the
 * tokens and new tokenization info built from tokenKey, the first token's id and the option's
 * userId.
 */
package vn.wellaren.paymentsdk

import io.reactivex.functions.Function

import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.TokenizationInfo

internal class TokenUpdateFunction(
    private val methods: List<PaymentMethod>,
    private val method: PaymentMethod.Token,
    private val option: PaymentOption,
    private val tokenKey: String?
) : Function<List<PaymentToken>, List<PaymentMethod>> {
    /**
     * An empty token list leaves paymentTokens empty and paymentTokenId null.
     */
    override fun apply(tokens: List<PaymentToken>): List<PaymentMethod> {
        val list = methods.toMutableList()
        // indexOf compares with equals and gives -1 when the method is absent, which makes the
        // lookups and the assignment below throw.
        val index = list.indexOf(method)
        val token = list[list.indexOf(method)] as PaymentMethod.Token
        val userId = option.userId
        // Replace the token method with one carrying the fetched tokens and the first token's id
        list[index] = token.copy(
            paymentTokens = tokens.toMutableList(),
            tokenInfo = TokenizationInfo.create(
                tokenKey,
                paymentTokenId = tokens.firstOrNull()?.paymentTokenId,
                userId = userId
            )
        )
        // The caller's methods list is left unchanged, because only the copy made by toMutableList
        // is modified.
        return list
    }
}
