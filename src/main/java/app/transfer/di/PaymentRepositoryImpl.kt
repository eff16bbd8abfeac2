/*
 * Implements PaymentRepository over the app's payment data source. It builds request objects,
 * adjusts results with RxJava operators, and stores the server's disabledCopyright flag in the
 * payment preferences. Bank and token lookups never emit errors, because failures turn into empty
 * lists. Bank lists are passed through InstallmentFilter first and then narrowed to a requested
 * bank code.
 */
package app.transfer.di

import io.reactivex.Single
import io.reactivex.functions.Function
import app.payment.storage.PaymentOptionProvider
import app.payment.api.PaymentRepository as PaymentDataSource
import vn.wellaren.model.Order
import vn.wellaren.paymentsdk.data.model.AppLinkRequest
import vn.wellaren.paymentsdk.data.model.AppLinkResponse
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.BasePaymentRequest
import vn.wellaren.paymentsdk.data.model.CreatePreOrderRequest
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.PaymentTokenRequest
import vn.wellaren.paymentsdk.data.model.RemovePaymentTokenRequest
import vn.wellaren.paymentsdk.data.model.SupportedBankRequest

internal class PaymentRepositoryImpl(
    private val paymentRepo: PaymentDataSource,
    private val paymentPreferences: PaymentOptionProvider
) : PaymentRepository {

    /**
     * Narrows the list to the first bank whose code matches, ignoring case. With no match it keeps
     * the whole list, e.g. code "abc" picks the bank "ABC", while "xyz" returns every bank.
     */
    private class BankCodeFilter(private val bankCode: String) : Function<List<Bank>, Single<List<Bank>>> {

        @Throws(Exception::class)
        override fun apply(banks: List<Bank>): Single<List<Bank>> {
            return banks.find { it.bankCode.equals(bankCode, true) }
                ?.let { Single.just(listOf(it)) }
                ?: Single.just(banks)
        }
    }

    /**
     * Turns any error into an empty list, so callers cannot tell a failed request from a result
     * with no banks.
     */
    private class EmptyBanksFallback : Function<Throwable, List<Bank>> {

        @Throws(Exception::class)
        override fun apply(t: Throwable): List<Bank> {
            return listOf()
        }

        companion object {
            /**
             * The class holds no state, so one shared instance serves all calls.
             */
            val instance = EmptyBanksFallback()
        }
    }

    private class EmptyPaymentTokensFallback : Function<Throwable, List<PaymentToken>> {

        @Throws(Exception::class)
        override fun apply(t: Throwable): List<PaymentToken> {
            return listOf()
        }

        companion object {
            val instance = EmptyPaymentTokensFallback()
        }
    }

    override fun getAppLink(appCode: String, orderId: String): Single<AppLinkResponse> {
        return paymentRepo.getAppLink(AppLinkRequest(appCode, orderId))
    }

    override fun getPaymentMethods(inputMethods: List<PaymentMethod>): Single<List<PaymentMethod>> {
        return paymentRepo.getPaymentMethod(BasePaymentRequest())
            .doOnSuccess {
                paymentPreferences.disabledCopyright = it.shouldDisableCopyright ?: false
            }
            .compose(PaymentMethodTransformer(inputMethods))
    }

    override fun removePaymentToken(userId: String, authToken: String): Single<Unit> {
        return paymentRepo.removeAuthToken(RemovePaymentTokenRequest(authToken = authToken, userID = userId))
    }

    override fun getPaymentTokens(
        userId: String,
        authToken: String,
        paymentMethods: List<PaymentMethod>
    ): Single<List<PaymentToken>> {
        // Any failure yields an empty token list instead of an error.
        return paymentRepo.getPaymentTokens(PaymentTokenRequest.create(authToken, userId, paymentMethods))
            .onErrorReturn(EmptyPaymentTokensFallback.instance)
    }

    override fun getSupportedBanks(
        token: String?,
        channel: Int,
        bankCode: String,
        paymentMethod: PaymentMethod,
        amount: Double?
    ): Single<List<Bank>> {
        // Order matters. Installment flags are set before the bank code narrowing, and the
        // fallback comes last, so an error from any earlier step becomes an empty list.
        return paymentRepo.getSupportedBanks(SupportedBankRequest(paymentMethod.type, token, channel))
            .compose(InstallmentFilter(paymentMethod, amount))
            .flatMap(BankCodeFilter(bankCode))
            .onErrorReturn(EmptyBanksFallback.instance)
    }

    override fun createPreOrder(
        service: String?,
        bankCode: String,
        paymentMethod: PaymentMethod,
        order: Order,
        paymentToken: PaymentToken?
    ): Single<CreatePreOrderResponse> {
        // Single.just reads the order and token fields when the method is called. The flatMap
        // holds back the network call until someone subscribes, and errors are not caught here.
        return Single.just(
            CreatePreOrderRequest(
                bankCode,
                order.checksum,
                order.orderInfo,
                paymentMethod.type,
                paymentToken?.paymentTokenId,
                paymentToken?.tokenType?.value
            )
        )
            .flatMap { request -> paymentRepo.createPreOrderForService(service, request) }
    }
}
