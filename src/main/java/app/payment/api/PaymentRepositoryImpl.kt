/*
 * Implements PaymentRepository over the Retrofit PaymentService by pairing each endpoint with a
 * response handler that turns the server reply into the caller's result. DefaultResponseHandler
 * serves most calls; the fee call uses PaymentFeeResponseHandler, the two token removals use
 * EmptyResponseHandler, and enrollment uses PaymentErrorMapper. A new handler instance is created
 * on every call, so no handler state is shared between requests. The class holds no mutable state,
 * and its only branching is pre-order creation choosing an endpoint by service name.
 */
package app.payment.api

import android.content.Context

import io.reactivex.Single

import app.payment.response.DefaultResponseHandler
import app.payment.response.EmptyResponseHandler
import app.payment.response.PaymentErrorMapper
import app.payment.response.PaymentFeeResponseHandler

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
 * context is used only to reach resources for the enrollment error mapper, and paymentService
 * performs every network call.
 */
internal class PaymentRepositoryImpl(
  val context: Context,
  val paymentService: PaymentService
) : PaymentRepository {

    /**
     * Each method forwards the request unchanged and flatMaps the WellarenResponse envelope through a
     * handler into a Single of the payload type.
     */
    override fun getPaymentMethod(request: BasePaymentRequest): Single<PaymentModel> = paymentService
        .getPaymentMethods(request = request)
        .flatMap(DefaultResponseHandler())

    override fun getPaymentFee(request: PaymentFeeRequest): Single<List<BankFee>> = paymentService
        .getPaymentFee(
            request = request
        )
        .flatMap(PaymentFeeResponseHandler())

    override fun getPaymentTokens(request: PaymentTokenRequest): Single<List<PaymentToken>> = paymentService
        .getPaymentTokens(
            request = request
        )
        .flatMap(DefaultResponseHandler())

    /**
     * Unlike the other calls, the handler here is built per request from context.resources and
     * request.cardInfo, so the card being enrolled reaches the mapping step.
     */
    override fun enrollPayment(request: EnrollPaymentRequest): Single<PaymentResponse> = paymentService
        .enrollPayment(request = request)
        .flatMap(PaymentErrorMapper(context.resources, request.cardInfo))

    override fun getOrderInfo(request: GetOrderInfoRequest): Single<GetOrderInfoResponse> = paymentService
        .getOrderInfo(request = request)
        .flatMap(DefaultResponseHandler())

    /**
     * The service replies with a Void? payload; EmptyResponseHandler turns that into Unit because
     * an RxJava Single cannot emit null.
     */
    override fun removeToken(request: RemovePaymentTokenRequest): Single<Unit> = paymentService
        .removeToken(request = request)
        .flatMap(EmptyResponseHandler())

    override fun removeAuthToken(request: RemovePaymentTokenRequest): Single<Unit> = paymentService
        .removeAuthToken(request = request)
        .flatMap(EmptyResponseHandler())

    override fun getAppLink(request: AppLinkRequest): Single<AppLinkResponse> = paymentService
        .getAppLink(request = request)
        .flatMap(DefaultResponseHandler())

    override fun getQrPay(request: QRTransferRequest): Single<QRPay> = paymentService
        .getQrPay(request = request)
        .flatMap(DefaultResponseHandler())

    override fun getSupportedBanks(request: SupportedBankRequest): Single<List<Bank>> = paymentService
        .getSupportedBanks(request = request)
        .flatMap(DefaultResponseHandler())

    /**
     * isNullOrEmpty treats null and "" the same, and both go to POST /sdkapi/v5/payment/preorder,
     * while a name such as "abc" goes to /sdkapi/v1/abc/createpreorder.
     */
    override fun createPreOrderForService(serviceName: String?, request: CreatePreOrderRequest): Single<CreatePreOrderResponse>  = if (serviceName.isNullOrEmpty()) {
        paymentService
            .createPreOrder(request = request)
            .flatMap(DefaultResponseHandler())
    } else {
        // serviceName is smart-cast to a non-null String here through the contract of
        // isNullOrEmpty, which the non-null @Path parameter requires.
        paymentService
            .createPreOrderForService(service = serviceName, request = request)
            .flatMap(DefaultResponseHandler())
    }
}
