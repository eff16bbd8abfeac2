/*
 * Passes an OrderInfoState through unchanged, and any other state yields a new OrderInfoState with
 * default values.
 */
package ui.qrcode.state

import ui.qrcode.state.QrSelectState.OrderInfoState

class OrderInfoStateProvider(private val state: QrSelectState) : () -> OrderInfoState {

    override fun invoke(): OrderInfoState {
        return if (state is OrderInfoState) {
            state
        } else return OrderInfoState()
    }
}
