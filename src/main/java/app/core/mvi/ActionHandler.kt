/*
 * Turns each action into an RxJava source of states, letting an optional listener see ActionMarker
 * actions, which may also opt out of dispatch.
 */
package app.core.mvi

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class ActionHandler<State : Any, Action : Any>(
    val store: Store<State, Action>,
    val listener: ActionListener<State>?
) : Function<Action, ObservableSource<State>> {
    override fun apply(action: Action): ObservableSource<State> {
        var isDispatchable = true
        if (action is ActionMarker) {
            listener?.handleAction(action, store.getState())
            isDispatchable = action.isDispatchable()
        }
        // Dispatch runs right here inside apply, not when the result is subscribed.
        return if (isDispatchable) Observable.just(store.dispatcher.dispatch(action)) else Observable.empty<State>()
    }
}
