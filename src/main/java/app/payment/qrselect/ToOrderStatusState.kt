package app.payment.qrselect

import app.payment.sdk.ui.qrselect.action.QrSelectAction
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse

/**
 * Wraps a finished order response in the action the screen consumes.
 */
internal object ToOrderStatusState
    : Function<GetOrderInfoResponse, QrSelectAction.OrderStatusLoaded> {
    override fun apply(t: GetOrderInfoResponse) =
        QrSelectAction.OrderStatusLoaded(t)
}
