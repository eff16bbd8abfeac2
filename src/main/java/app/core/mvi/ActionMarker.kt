package app.core.mvi

/**
 * Passed along with each state to ActionListener.handle, which can query it.
 */
interface ActionMarker {
    fun isInterrupted(): Boolean
}
