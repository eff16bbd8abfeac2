/*
 * Builds each next state by pairing a provider, which yields a state of the subtype the step
 * needs, with a mapping that produces the result. A QrWrapperAction always ends in a
 * QrWrapperState and a SetOrderInfoAction in an OrderInfoState, each starting from defaults when
 * the current state is the other subtype. A SetBitmapsAction keeps the current subtype, and Back
 * and Close return the current state.
 */
package ui.qrcode.state

import app.core.mvi.Store
import ui.qrcode.state.QrSelectAction.CloseAction
import ui.qrcode.state.QrSelectAction.QrWrapperAction
import ui.qrcode.state.QrSelectAction.SetBitmapsAction
import ui.qrcode.state.QrSelectAction.SetOrderInfoAction

class QrSelectReducer : Store.Reducer<QrSelectAction, QrSelectState> {
    override fun reduce(action: QrSelectAction, currentState: QrSelectState): QrSelectState {
        return when (action) {
            is QrWrapperAction -> {
                SetWrapperMapping(action)(WrapperStateProvider(currentState)())
            }

            is SetBitmapsAction -> {
                BitmapMapping(currentState, action)(StateProvider(currentState)())
            }

            is SetOrderInfoAction -> {
                OrderInfoMapping(currentState, action)(OrderInfoStateProvider(currentState)())
            }

            is QrSelectAction.BackAction -> currentState

            is CloseAction -> currentState
        }
    }
}
