package app.transfer.state

import app.core.mvi.ActionMarker

/**
 * Two singleton actions; neither ever reports itself as handled.
 */
sealed class TransferAction {
    object Idle : TransferAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    object Active : TransferAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }
}
