package app.core.mvi

import io.reactivex.Observable
import io.reactivex.functions.Function

class ActionHandler<T, R>(
    val store: Store<Any, Any>,
    val listener: ActionListener?
) : Function<Any, Any> {
    /**
     * Returns an Observable, not a state: one item with the new state, or an empty Observable when
     * an ActionMarker says it must not be dispatched.
     */
    override fun apply(action: Any): Any {
        var isDispatchable = true
        if (action is ActionMarker) {
            // The listener sees the state from before this action is reduced.
            listener?.onAction(action, store.getState())
            isDispatchable = action.isDispatchable()
        }
        return if (isDispatchable) Observable.just(store.dispatcher.dispatch(action)) else Observable.empty<Any>()
    }
}
