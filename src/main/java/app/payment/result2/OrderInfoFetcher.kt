/*
 * Builds an order-info request from the constructor's order fields and the context's payment
 * option, then queries the data store. Any error becomes a response with status PROCESSING, so the
 * returned Single never errors.
 */
package app.payment.result2

import io.reactivex.Single
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.GetOrderInfoRequest
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod

class OrderInfoFetcher(
    private val context: TransferContext,
    private val orderId: String,
    private val providerCode: String,
    private val refNo: String,
    private val amount: Double
) : Function<Long, Single<GetOrderInfoResponse>> {

    /**
     * The Long input is not used; each call sends the same request built from the constructor
     * fields.
     */
    override fun apply(t: Long): Single<GetOrderInfoResponse> {
        // The payment method is always PAY_TRANSFER_TYPE, and transactionType sends the enum's
        // value rather than the enum itself.
        val request = GetOrderInfoRequest.create(
            orderId = orderId,
            paymentMethod = PaymentMethod.PAY_TRANSFER_TYPE,
            transactionType = context.paymentOption.transactionType.value,
            shopId = context.paymentOption.shopId,
            providerCode = providerCode,
            payTransferRefNo = refNo,
            orderCash = amount
        )

        return context.component.dataStore.getOrderInfo(request)
            .onErrorReturn(ProcessingStatusFallback)
    }
}
