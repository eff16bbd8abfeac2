/*
 * First step of the token flow: finds the selected token, loads banks for the first payment
 * method, then passes to BankFetchFunction.
 */
package app.payment.flow

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.security.InvalidParameterException
import vn.wellaren.paymentsdk.TokenWrapperFlatMapper
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentToken

internal class TokenBankLoader(
    val source: TokenWrapperFlatMapper,
    val methods: List<PaymentMethod>
) : Function<List<PaymentToken>, SingleSource<out WellarenPaymentSDK.NavigationData>> {
    override fun apply(tokens: List<PaymentToken>): SingleSource<out WellarenPaymentSDK.NavigationData> {
        // Matched by token id; if none matches, an error Single with InvalidParameterException is
        // returned instead of a throw.
        val token = tokens.firstOrNull { it.paymentTokenId == source.token.paymentTokenId }
            ?: return Single.error(InvalidParameterException())
        // An empty list or a non-token first method throws here.
        val method = methods.first() as PaymentMethod.Token
        return WellarenPaymentSDK.getInstance().getBanks(
            method,
            source.request.itemCode,
            source.request.transactionType.value,
            source.request.bankCode
        ).flatMap(BankFetchFunction(this, token, method))
    }
}
