/*
 * Stores a SetBitmapsAction's list under its key in the invoked state's sparse array, replacing
 * any list already there, and returns a copy of the constructor state, keeping its subtype. put
 * changes the array in place and copy is shallow, so the old and new states share one array. Any
 * other action makes the cast throw.
 */
package ui.qrcode.state

import ui.qrcode.state.QrSelectAction.SetBitmapsAction
import ui.qrcode.state.QrSelectState.OrderInfoState
import ui.qrcode.state.QrSelectState.QrWrapperState

class BitmapMapping(private val state: QrSelectState, private val action: QrSelectAction) : (QrSelectState) -> QrSelectState {
    override fun invoke(state: QrSelectState): QrSelectState {
        val bitmaps = state.sparseArray
        return when (this.state) {
            is QrWrapperState -> {
                action as SetBitmapsAction
                bitmaps.put(action.key, action.bitmaps)
                this.state.copy(
                    sparseArray = bitmaps
                )
            }
            is OrderInfoState -> {
                action as SetBitmapsAction
                bitmaps.put(action.key, action.bitmaps)
                this.state.copy(
                    sparseArray = bitmaps
                )
            }
        }
    }

}
