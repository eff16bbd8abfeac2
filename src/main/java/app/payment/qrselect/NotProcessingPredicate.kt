package app.payment.qrselect

import io.reactivex.functions.Predicate
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse
import vn.wellaren.paymentsdk.data.model.OrderStatus

/**
 * Passes only responses whose status is no longer PROCESSING, so failed lookups, which fall back
 * to PROCESSING, do not pass.
 */
internal object NotProcessingPredicate
    : Predicate<GetOrderInfoResponse> {

    override fun test(it: GetOrderInfoResponse) =
        it.orderStatus != OrderStatus.PROCESSING
}
