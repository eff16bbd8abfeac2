/*
 * Second step of the token flow: once the token's banks are loaded, it creates a pre-order for
 * that token and maps the response into navigation data.
 */
package app.payment.flow

import io.reactivex.Single
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentToken

internal class BankFetchFunction(
    val loader: TokenBankLoader,
    val token: PaymentToken,
    val methodToken: PaymentMethod.Token
) : Function<List<Bank>, Single<WellarenPaymentSDK.NavigationData>> {
    override fun apply(banks: List<Bank>): Single<WellarenPaymentSDK.NavigationData> {
        // Service, first requested method and order come from the loader's source; a null bank
        // code becomes an empty string, and first() throws on an empty method list.
        return WellarenPaymentSDK.getInstance().interactor.createPreOrder(
            loader.source.request.service,
            token.bankCode.orEmpty(),
            loader.source.request.paymentMethods.first(),
            loader.source.order,
            token
        ).map(PreOrderResultMapper(this, banks))
    }
}
