/*
 * Rx map step that wraps an order-info response in a ShowOrderInfo payment action.
 */
package app.payment.result2

import io.reactivex.functions.Function
import app.payment.transfer.state.PaymentAction
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse

object OrderResponseMapper : Function<GetOrderInfoResponse, PaymentAction> {

    override fun apply(info: GetOrderInfoResponse): PaymentAction {
        return PaymentAction.ShowOrderInfo(info)
    }
}
