/*
 * Returns the given state unchanged, so BitmapMapping sees the current subtype.
 */
package ui.qrcode.state

class StateProvider(private val state: QrSelectState) : () -> QrSelectState {
    override fun invoke(): QrSelectState {
        return state
    }

}
