/*
 * Two transfer-screen actions, each an ActionMarker whose isInterrupted returns false.
 */
package app.transfer.state

import app.core.mvi.ActionMarker

sealed class TransferAction {
    object Close : TransferAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    object FindStore : TransferAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }
}
