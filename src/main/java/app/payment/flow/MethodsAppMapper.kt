/*
 * Rebuilds a payment method list after tokens are fetched, replacing the chosen method with a
 * Token copy that holds them. As an RxJava Function, it can map a token stream into that list.
 */
package app.payment.flow

import io.reactivex.functions.Function
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.ValidatedMethodsMapper
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.TokenizationInfo

internal class MethodsAppMapper(
        val session: ValidatedMethodsMapper,
        val methods: List<PaymentMethod>,
        val method: PaymentMethod
) : Function<List<PaymentToken>, List<PaymentMethod>> {

    // Replaces the token method in the list with a copy that carries the fetched tokens.
    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    override fun apply(t: List<PaymentToken>): List<PaymentMethod> {
        val list = methods.toMutableList()
        // indexOf matches by equals, so method must be in methods and be a PaymentMethod.Token. If
        // it is absent, index is -1 and the access throws; any other subtype fails the cast.
        val index = list.indexOf(method)
        val token = list[index] as PaymentMethod.Token
        val userId = session.option.userId
        val authToken = WellarenPaymentSDK.getInstance().authToken
        val paymentToken = t.firstOrNull()
        // tokenInfo takes the session user id, the SDK auth token and the first token's id, which
        // is null when t is empty. Only the copied list is edited, so methods stays unchanged.
        list[index] = token.copy(
                paymentTokens = t.toMutableList(),
                tokenInfo = TokenizationInfo.create(userId = userId,
                                                           authToken = authToken,
                                                           paymentTokenId = paymentToken?.paymentTokenId)
        )
        return list
    }
}
