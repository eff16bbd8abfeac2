/*
 * Checks a list of payment methods and, when possible, enriches it with the user's saved tokens.
 * An empty list fails with InvalidParameterException. A list with a token-type method and a known
 * user goes through getPaymentTokens and MethodsAppMapper; any other list passes through
 * unchanged.
 */
package vn.wellaren.paymentsdk

import app.payment.flow.MethodsAppMapper
import io.reactivex.Single
import io.reactivex.functions.Function
import java.security.InvalidParameterException
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentOption

/**
 * Validate payment methods
 */
internal class ValidatedMethodsMapper(val option: PaymentOption) : Function<List<PaymentMethod>, Single<List<PaymentMethod>>> {

    override fun apply(methods: List<PaymentMethod>): Single<List<PaymentMethod>> {
        return if (methods.isEmpty()) {
            Single.error(InvalidParameterException())
        } else {
            val method: PaymentMethod? = methods.firstOrNull { it.type == PaymentMethod.TOKEN_TYPE }
            val userId = option.userId
            val authToken = WellarenPaymentSDK.getInstance().authToken
            // Unlike the token loaders, this branch needs both userId and authToken. A missing
            // value does not cause an error; the list is returned as it is.
            if (method != null && userId.isNotEmpty() && authToken.isNotEmpty()) {
                WellarenPaymentSDK.getInstance().interactor.getPaymentTokens(userId, authToken, methods)
                    .map(MethodsAppMapper(this, methods, method))
            } else {
                // Single.just emits the original list without any network call.
                Single.just(methods)
            }
        }
    }

}
