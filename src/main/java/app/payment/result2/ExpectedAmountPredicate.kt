/*
 * Accepts an order response only when its status is not PROCESSING and, if an expected amount is
 * given, its received amount differs from that amount.
 */
package app.payment.result2

import io.reactivex.functions.Predicate
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse
import vn.wellaren.paymentsdk.data.model.OrderStatus

class ExpectedAmountPredicate(private val expectedAmount: Double?) : Predicate<GetOrderInfoResponse> {

    override fun test(orderInfo: GetOrderInfoResponse): Boolean {
        return (expectedAmount != null && expectedAmount != orderInfo.receivedAmount && orderInfo.orderStatus != OrderStatus.PROCESSING) ||
                (expectedAmount == null && orderInfo.orderStatus != OrderStatus.PROCESSING)
    }
}
