package app.payment.qrselect

import io.reactivex.functions.Predicate
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse
import vn.wellaren.paymentsdk.data.model.OrderStatus

/**
 * Passes only responses whose status is no longer PROCESSING, including failure fallbacks
 * excluded.
 */
internal object NotProcessingPredicate
    : Predicate<GetOrderInfoResponse> {

    override fun test(it: GetOrderInfoResponse) =
        it.orderStatus != OrderStatus.PROCESSING
}
