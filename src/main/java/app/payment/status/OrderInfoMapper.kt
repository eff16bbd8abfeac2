/*
 * Wraps a successful order info response in a LoadedAction so it can flow with the presenter's
 * other actions.
 */
package app.payment.status

import app.orderinfo.state.OrderInfoAction
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse

object OrderInfoMapper : Function<GetOrderInfoResponse, OrderInfoAction> {

    override fun apply(response: GetOrderInfoResponse): OrderInfoAction {
        return OrderInfoAction.LoadedAction(response)
    }

}
