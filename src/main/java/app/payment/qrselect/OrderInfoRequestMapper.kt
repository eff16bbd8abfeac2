package app.payment.qrselect

import io.reactivex.Single
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.GetOrderInfoRequest
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod

internal class OrderInfoRequestMapper(
    private val repository: QrSelectDeps,
    private val orderId: String,
    private val providerCode: String,
) : Function<Long, Single<GetOrderInfoResponse>> {
    /**
     * The Long tick is ignored; every tick sends the same query for the order.
     */
    override fun apply(t: Long): Single<GetOrderInfoResponse> =
        repository.paymentRepo.getOrderInfo(
            GetOrderInfoRequest.create(
                orderId = orderId,
                paymentMethod = PaymentMethod.QR_CODE_TYPE,
                transactionType = repository.transactionType.value,
                shopId = repository.paymentOption.shopId,
                providerCode = providerCode,
            )
        ).onErrorReturn(
            ProcessingFallbackMapper
        )
}
