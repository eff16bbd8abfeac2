/*
 * Sets a response's status to PROCESSING when its received amount equals the expected amount;
 * otherwise it returns the response unchanged.
 */
package app.payment.result2

import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse
import vn.wellaren.paymentsdk.data.model.OrderStatus

class ProcessingStatusResetMapper(private val expectedAmount: Double?) :
    Function<GetOrderInfoResponse, GetOrderInfoResponse> {

    override fun apply(response: GetOrderInfoResponse): GetOrderInfoResponse {
        // For example, expected 50000.0 with received 50000.0 yields a copy with status
        // PROCESSING.
        return if (expectedAmount != null && expectedAmount == response.receivedAmount) {
            response.copy(orderStatus = OrderStatus.PROCESSING)
        } else {
            response
        }
    }
}
