/*
 * Copies the invoked OrderInfoState with the constructor state's wrapper and the response from
 * SetOrderInfoAction, keeping its sparse array, so a fresh default state brings an empty one.
 */
package ui.qrcode.state

import ui.qrcode.state.QrSelectAction.SetOrderInfoAction
import ui.qrcode.state.QrSelectState.OrderInfoState

class OrderInfoMapping(private val state: QrSelectState, private val action: QrSelectAction) : (OrderInfoState) -> OrderInfoState {
    override fun invoke(state: OrderInfoState): OrderInfoState {
        return state.copy(
            wrapper = this.state.wrapper,
            orderInfoResponse = (action as SetOrderInfoAction).orderInfoResponse
        )
    }
}
