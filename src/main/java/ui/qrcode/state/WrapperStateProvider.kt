/*
 * Passes a QrWrapperState through unchanged, and for an OrderInfoState it returns a new default
 * QrWrapperState instead.
 */
package ui.qrcode.state

import ui.qrcode.state.QrSelectState.QrWrapperState

class WrapperStateProvider(private val state: QrSelectState) : () -> QrWrapperState {

    override fun invoke(): QrWrapperState {
        return if (state is QrWrapperState) {
            return state
        } else {
            return QrWrapperState()
        }
    }

}
