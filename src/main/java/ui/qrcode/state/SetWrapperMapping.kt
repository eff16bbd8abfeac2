/*
 * Copies the QrWrapperState with the wrapper from a QrWrapperAction, keeping its sparse array, and
 * any other action makes the cast throw.
 */
package ui.qrcode.state

import ui.qrcode.state.QrSelectAction.QrWrapperAction
import ui.qrcode.state.QrSelectState.QrWrapperState

class SetWrapperMapping(private val action: QrSelectAction) : (QrWrapperState) -> QrWrapperState {
    override fun invoke(state: QrWrapperState): QrWrapperState {
        return state.copy(
            wrapper = (action as QrWrapperAction).wrapper
        )
    }

}
