/*
 * Holds no data; initial is the shared starting instance.
 */
package app.transfer.state

class TransferState {
    companion object {
        val initial = TransferState()
    }
}
