/*
 * Replaces any error with a response carrying only PROCESSING status, so a failed lookup reads as
 * an unfinished order.
 */
package app.payment.qrselect

import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse
import vn.wellaren.paymentsdk.data.model.OrderStatus

internal object ProcessingFallbackMapper
    : Function<Throwable, GetOrderInfoResponse> {

    override fun apply(t: Throwable) =
        GetOrderInfoResponse(
            orderStatus = OrderStatus.PROCESSING
        )
}
