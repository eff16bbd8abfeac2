/*
 * Loads two things in parallel for the given methods: the banks for the token-type method and the
 * user's saved payment tokens. BanksMethodsZipper combines them into a list of TokenWrapper.
 * Unusable input fails with InvalidParameterException before any request is made.
 */
package vn.wellaren.paymentsdk

import app.payment.flow.BanksMethodsZipper
import io.reactivex.Single
import io.reactivex.functions.Function
import java.security.InvalidParameterException
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.data.model.TokenWrapper

/**
 * Mapper để load payment tokens
 */
internal class PaymentMethodsBanksLoader(private val option: PaymentOption) :
    Function<List<PaymentMethod>, Single<List<TokenWrapper>>> {

    override fun apply(methods: List<PaymentMethod>): Single<List<TokenWrapper>> {
        val userId = option.userId
        val authToken = WellarenPaymentSDK.getInstance().authToken
        // The list must be non-empty and the user must be identified. The call goes ahead when
        // either userId or authToken is set, and fails only when both are empty.
        return if (methods.isEmpty() || (userId.isEmpty() && authToken.isEmpty())) {
            Single.error(InvalidParameterException())
        } else {
            // Only the first method whose type is TOKEN_TYPE is used for the bank lookup; the full
            // list still goes to getPaymentTokens.
            val tokenMethod = methods.firstOrNull { it.type == PaymentMethod.TOKEN_TYPE }
            if (tokenMethod == null) {
                Single.error(InvalidParameterException())
            } else {
                // zip emits only after both requests succeed, and an error in either one fails the
                // combined Single.
                Single.zip(
                    WellarenPaymentSDK.getInstance().getBanks(
                        tokenMethod,
                        option.itemCode,
                        option.transactionType.value,
                        option.bankCode
                    ),
                    WellarenPaymentSDK.getInstance().interactor.getPaymentTokens(
                        userId,
                        authToken,
                        methods
                    ),
                    BanksMethodsZipper
                )
            }
        }
    }

}
