/*
 * Declares the payment data operations offered to the SDK screens, each returning an RxJava Single
 * that carries its result or error.
 */
package app.transfer.di

import io.reactivex.Single
import vn.wellaren.model.Order
import vn.wellaren.paymentsdk.data.model.AppLinkResponse
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentToken

interface PaymentRepository {

    /**
     * Emits Unit, so callers can rely only on success or error, not on a value.
     */
    fun removePaymentToken(userId: String, authToken: String): Single<Unit>

    /**
     * Filters the supported banks for a payment method. The amount may be null, and bankCode may
     * narrow the result.
     */
    fun getSupportedBanks(
        token: String?, channel: Int,
        bankCode: String, paymentMethod: PaymentMethod, amount: Double?
    ): Single<List<Bank>>

    /**
     * Loads the saved payment tokens for a user, limited to the given payment methods.
     */
    fun getPaymentTokens(
        userId: String, authToken: String, paymentMethods: List<PaymentMethod>
    ): Single<List<PaymentToken>>

    /**
     * Defaults let callers omit the service, the bank code (empty string) and the payment token.
     */
    fun createPreOrder(
        service: String? = null, bankCode: String = "", paymentMethod: PaymentMethod,
        order: Order, paymentToken: PaymentToken? = null
    ): Single<CreatePreOrderResponse>

    /**
     * Narrows inputMethods against the methods the server reports.
     */
    fun getPaymentMethods(inputMethods: List<PaymentMethod>): Single<List<PaymentMethod>>

    fun getAppLink(appCode: String, orderId: String): Single<AppLinkResponse>
}
