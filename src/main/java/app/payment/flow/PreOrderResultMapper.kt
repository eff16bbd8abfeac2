/*
 * Final step of the token flow: joins the order, the selected token, the token method and the
 * pre-order response into navigation data.
 */
package app.payment.flow

import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse

internal class PreOrderResultMapper(
    private val fetch: BankFetchFunction,
    private val banks: List<Bank>
) : Function<CreatePreOrderResponse, WellarenPaymentSDK.NavigationData> {
    /**
     * Builds the navigation data for a token from its pre-order response.
     * */
    override fun apply(response: CreatePreOrderResponse): WellarenPaymentSDK.NavigationData {
        val order = fetch.loader.source.order
        val token = fetch.token
        // The copy carries the fetched banks and a new list holding only the selected token,
        // replacing any tokens the method had.
        val method = fetch.methodToken.copy(banks = banks, paymentTokens = mutableListOf(token))
        return WellarenPaymentSDK.NavigationData(order, token, method, response)
    }
}
