package app.core.mvi

interface StateDispatcher<Action: Any, State: Any> {
    /**
     * Maps one action to the resulting state, which must never be null.
     */
    fun reduce(action: Action): State
}
