/*
 * Maps each incoming Long to a fresh order-info request for one order and provider, using QR code
 * as the payment method and the transaction type and shop id from deps. The Long value itself is
 * never read. Any request error becomes a PROCESSING response through ProcessingFallbackMapper, so
 * the stream continues instead of terminating.
 */
package app.payment.qrselect

import io.reactivex.Single
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.GetOrderInfoRequest
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod

internal class OrderInfoRequestMapper(
    private val deps: QrSelectDeps,
    private val orderId: String,
    private val providerCode: String,
) : Function<Long, Single<GetOrderInfoResponse>> {
    override fun apply(t: Long): Single<GetOrderInfoResponse> =
        deps.paymentRepo.getOrderInfo(
            GetOrderInfoRequest.create(
                orderId = orderId,
                paymentMethod = PaymentMethod.QR_CODE_TYPE,
                transactionType = deps.transactionType.value,
                shopId = deps.paymentOption.shopId,
                providerCode = providerCode,
            )
        ).onErrorReturn(
            ProcessingFallbackMapper
        )
}
