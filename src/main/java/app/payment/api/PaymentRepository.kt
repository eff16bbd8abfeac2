/*
 * Defines the payment operations offered to the rest of the app: looking up payment methods, fees,
 * saved tokens, supported banks, QR data, order info and app links, enrolling a payment, removing
 * tokens and creating pre-orders. Each operation takes one request model and returns an RxJava
 * Single, which delivers either one result or one error. PaymentRepositoryImpl is the shown
 * implementation, backed by the Retrofit PaymentService.
 */
package app.payment.api

import io.reactivex.Single

import vn.wellaren.paymentsdk.data.model.AppLinkRequest
import vn.wellaren.paymentsdk.data.model.AppLinkResponse
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.BankFee
import vn.wellaren.paymentsdk.data.model.BasePaymentRequest
import vn.wellaren.paymentsdk.data.model.CreatePreOrderRequest
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.EnrollPaymentRequest
import vn.wellaren.paymentsdk.data.model.GetOrderInfoRequest
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse
import vn.wellaren.paymentsdk.data.model.PaymentFeeRequest
import vn.wellaren.paymentsdk.data.model.PaymentModel
import vn.wellaren.paymentsdk.data.model.PaymentResponse
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.PaymentTokenRequest
import vn.wellaren.paymentsdk.data.model.QRPay
import vn.wellaren.paymentsdk.data.model.QRTransferRequest
import vn.wellaren.paymentsdk.data.model.RemovePaymentTokenRequest
import vn.wellaren.paymentsdk.data.model.SupportedBankRequest

/**
 * Each call yields a Single of the payload rather than the server envelope, since the
 * implementation unwraps the WellarenResponse before returning it.
 */
interface PaymentRepository {

    /**
     * The request is typed as the base model, so any subtype of BasePaymentRequest can be passed.
     */
    fun getPaymentMethod(request: BasePaymentRequest): Single<PaymentModel>

    fun enrollPayment(request: EnrollPaymentRequest): Single<PaymentResponse>

    /**
     * A Unit result carries no value; only success or error matters to the caller.
     */
    fun removeToken(request: RemovePaymentTokenRequest): Single<Unit>

    fun getSupportedBanks(request: SupportedBankRequest): Single<List<Bank>>

    fun getQrPay(request: QRTransferRequest): Single<QRPay>

    fun getOrderInfo(request: GetOrderInfoRequest): Single<GetOrderInfoResponse>

    /**
     * Takes the same request type as removeToken but is served by a different endpoint, so the two
     * calls are not interchangeable.
     */
    fun removeAuthToken(requestData: RemovePaymentTokenRequest): Single<Unit>

    fun getPaymentFee(request: PaymentFeeRequest): Single<List<BankFee>>

    fun getPaymentTokens(request: PaymentTokenRequest): Single<List<PaymentToken>>

    fun getAppLink(request: AppLinkRequest): Single<AppLinkResponse>

    /**
     * A null or empty serviceName selects the generic pre-order endpoint, and any other value
     * selects a service-specific one.
     */
    fun createPreOrderForService(serviceName: String?, request: CreatePreOrderRequest): Single<CreatePreOrderResponse>
}
