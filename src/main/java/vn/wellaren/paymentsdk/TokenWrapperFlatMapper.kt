/*
 * Loads the user's saved payment tokens for the given methods, then hands them to TokenBankLoader
 * together with this mapper and the methods. The loader supplies the final NavigationData.
 */
package vn.wellaren.paymentsdk

import app.payment.flow.TokenBankLoader
import io.reactivex.Single
import io.reactivex.functions.Function
import java.security.InvalidParameterException
import vn.wellaren.model.Order
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.data.model.TokenWrapper

/**
 * Mapper get token bank
 */
internal class TokenWrapperFlatMapper(
    val request: PaymentOption,
    val token: TokenWrapper,
    val order: Order
) : Function<List<PaymentMethod>, Single<WellarenPaymentSDK.NavigationData>> {

    override fun apply(methods: List<PaymentMethod>): Single<WellarenPaymentSDK.NavigationData> {
        val userId = request.userId
        val authToken = WellarenPaymentSDK.getInstance().authToken
        // This is the same guard the bank loader uses: a non-empty list and at least one of userId
        // or authToken, or else InvalidParameterException.
        return if (methods.isEmpty() || (userId.isEmpty() && authToken.isEmpty())) {
            Single.error(InvalidParameterException())
        } else {
            // flatMap runs TokenBankLoader only after the token request succeeds; a failed request
            // skips it.
            WellarenPaymentSDK.getInstance().interactor.getPaymentTokens(userId, authToken, methods)
                .flatMap(TokenBankLoader(this, methods))
        }
    }

}
