/*
 * Turns each action into the next view state, reusing the current state only when it already has
 * the matching kind, otherwise starting from that kind's defaults.
 */
package app.view.state

import app.core.mvi.Store

class ActionReducer : Store.Reducer<Action, ViewState> {
    override fun reduce(action: Action, currentState: ViewState): ViewState =
        when (action) {
            is Action.ShowFrame -> {
                val state = currentState.takeIf { it is ViewState.RenderState } as? ViewState.RenderState
                    ?: ViewState.RenderState()
                // RenderState holds only the result, so a new frame replaces any earlier result.
                state.copy(result = action.result)
            }

            is Action.Tick -> {
                val state = currentState.takeIf { it is ViewState.OnTickState } as? ViewState.OnTickState
                    ?: ViewState.OnTickState()
                // For example, Tick(5) arriving in IdleState yields OnTickState(second = 5).
                state.copy(second = action.seconds)
            }

            is Action.Idle -> {
                // IdleState is a single object, so this branch always returns it.
                currentState.takeIf { it is ViewState.IdleState } as? ViewState.IdleState
                    ?: ViewState.IdleState
            }

        }
}
