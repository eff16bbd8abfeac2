package app.core.mvi

class Store<State, Action: Any>(
    val reducer: Reducer<Action, State>,
    val initialState: State
) : StateDispatcher<Action, State> {

    interface Reducer<Action, State> {
        fun reduce(action: Action, state: State): State
    }

    @Volatile
    @JvmField
    var state: State = initialState

    val dispatcher = object : StateDispatcher<Action, State> {
        override fun dispatch(action: Action) = applyAction(action)
    }

    fun getState(): State {
        // Falls back to initialState when state holds null, which is possible when State is a
        // nullable type.
        return state ?: initialState
    }

    // A null action resets the store to its initial state
    fun applyAction(action: Action?): State {
        // Locking makes the read of the current state and the write of the reduced state one step,
        // so concurrent dispatches cannot lose updates.
        // The state returned is read inside the lock, so it is this dispatch's own result.
        synchronized(this) {
            state = if (action == null) initialState else reducer.reduce(action, getState())
            return getState()
        }
    }

    override fun dispatch(action: Action): State {
        return dispatcher.dispatch(action)
    }

    class StoreFactory {
        fun <State, Action: Any> create(
                reducer: Reducer<Action, State>,
                initialState: State
        ): Store<State, Action> {
            return Store(reducer, initialState)
        }
    }

    companion object {
        val factory = StoreFactory()
    }
}
