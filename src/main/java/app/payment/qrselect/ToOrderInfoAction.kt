/*
 * Wraps each order-info response, PROCESSING fallbacks included, unchanged in a
 * SetOrderInfoAction.
 */
package app.payment.qrselect

import ui.qrcode.state.QrSelectAction
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse

internal object ToOrderInfoAction
    : Function<GetOrderInfoResponse, QrSelectAction.SetOrderInfoAction> {
    override fun apply(t: GetOrderInfoResponse) =
        QrSelectAction.SetOrderInfoAction(t)
}
