/*
 * Turns one action into a state and returns it synchronously.
 */
package app.core.mvi

interface StateDispatcher<Action: Any, State> {
    fun dispatch(action: Action): State
}
