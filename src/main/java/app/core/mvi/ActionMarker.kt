package app.core.mvi

/**
 * Passed along with each state to ActionListener.handleAction, which can query it.
 */
interface ActionMarker {
    fun isInterrupted(): Boolean

    /**
     * Read by ActionHandler: a marked action goes on to the store only when it is interrupted;
     * the others are handled by the listener alone and leave the state as it is.
     */
    fun isDispatchable(): Boolean = isInterrupted()
}
