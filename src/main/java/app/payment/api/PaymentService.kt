/*
 * Declares the payment API's HTTP endpoints for Retrofit, which generates the implementation from
 * these annotations. Each call is a POST whose single argument becomes the request body, and each
 * reply is read as a WellarenResponse wrapping the payload type, delivered through an RxJava
 * Single. PaymentRepositoryImpl consumes these Singles and unwraps the envelope. Because every
 * path starts with a slash, Retrofit resolves it against the host of the base URL, dropping any
 * path the base URL carries.
 */
package app.payment.api

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

import vn.wellaren.model.WellarenRequest
import vn.wellaren.model.WellarenResponse
import vn.wellaren.paymentsdk.data.model.AppLinkRequest
import vn.wellaren.paymentsdk.data.model.AppLinkResponse
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.BankFee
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

internal interface PaymentService {
    /**
     * Unlike the other endpoints, this body is typed as the base WellarenRequest, so any subtype
     * is accepted, such as the BasePaymentRequest the repository passes.
     */
    @POST("/sdkapi/v2/payment/method")
    fun getPaymentMethods(
            @Body request: WellarenRequest
    ): Single<WellarenResponse<PaymentModel>>

    @POST("/sdkapi/v6/payment/fee")
    fun getPaymentFee(
        @Body request: PaymentFeeRequest
    ): Single<WellarenResponse<List<BankFee>>>

    @POST("/sdkapi/v2/payment/paymenttoken")
    fun getPaymentTokens(
        @Body request: PaymentTokenRequest
    ): Single<WellarenResponse<List<PaymentToken>>>

    @POST("/sdkapi/v7/Payment/Enroll")
    fun enrollPayment(
            @Body request: EnrollPaymentRequest
    ): Single<WellarenResponse<PaymentResponse>>

    /**
     * A Void? payload means the body carries no data the caller needs, and the repository reduces
     * it to Unit.
     */
    @POST("/sdkapi/v1/payment/removetoken")
    fun removeToken(
            @Body request: RemovePaymentTokenRequest
    ): Single<WellarenResponse<Void?>>

    @POST("/sdkapi/v5/payment/GetSupportedBank")
    fun getSupportedBanks(
            @Body request: SupportedBankRequest
    ): Single<WellarenResponse<List<Bank>>>

    @POST("/sdkapi/v1/payment/qrpay")
    fun getQrPay(
            @Body request: QRTransferRequest
    ): Single<WellarenResponse<QRPay>>

    @POST("/sdkapi/v2/order")
    fun getOrderInfo(
            @Body request: GetOrderInfoRequest
    ): Single<WellarenResponse<GetOrderInfoResponse>>

    @POST("/sdkapi/v1/payment/RemoveAuthToken")
    fun removeAuthToken(
            @Body request: RemovePaymentTokenRequest
    ): Single<WellarenResponse<Void?>>

    @POST("/sdkapi/v1/payment/applink")
    fun getAppLink(
            @Body request: AppLinkRequest
    ): Single<WellarenResponse<AppLinkResponse>>

    @POST("/sdkapi/v5/payment/preorder")
    fun createPreOrder(
        @Body request: CreatePreOrderRequest
    ): Single<WellarenResponse<CreatePreOrderResponse>>

    /**
     * Retrofit substitutes the service argument into {service} and URL-encodes it, so a value like
     * "abc" yields /sdkapi/v1/abc/createpreorder, a different API version from the generic
     * pre-order path above.
     */
    @POST("/sdkapi/v1/{service}/createpreorder")
    fun createPreOrderForService(
        @Path("service") service: String,
        @Body request: CreatePreOrderRequest
    ): Single<WellarenResponse<CreatePreOrderResponse>>
}
