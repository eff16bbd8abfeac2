/*
 * Rx error handler that discards the throwable and returns a response with status PROCESSING, so a
 * failed lookup reads as an order still processing.
 */
package app.payment.result2

import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse
import vn.wellaren.paymentsdk.data.model.OrderStatus

object ProcessingStatusFallback : Function<Throwable, GetOrderInfoResponse> {

    override fun apply(t: Throwable): GetOrderInfoResponse {
        return GetOrderInfoResponse(OrderStatus.PROCESSING)
    }
}
