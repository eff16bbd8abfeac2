/*
 * Computes the next order-info view state for each action. Only ReloadAction and LoadedAction
 * change anything; the four marker actions return the current state as it is.
 */
package app.orderinfo.state

import app.core.mvi.Store

class OrderInfoReducer : Store.Reducer<OrderInfoAction, OrderInfoViewState> {
    override fun reduce(action: OrderInfoAction, currentState: OrderInfoViewState): OrderInfoViewState {
        // Any current state that is not an OrderInfoState is replaced by DEFAULT_STATE, so
        // ReloadAction always has a state to copy.
        val state = currentState as? OrderInfoViewState.OrderInfoState
                ?: OrderInfoViewState.DEFAULT_STATE
        return when (action) {
            is OrderInfoAction.IdleAction,
            is OrderInfoAction.FailedAction,
            is OrderInfoAction.TimeoutAction,
            is OrderInfoAction.ToggleAction -> currentState
            is OrderInfoAction.ReloadAction -> state.copy(loading = true)
            is OrderInfoAction.LoadedAction -> OrderInfoViewState.OrderInfoState(response = action.response, loading = false)
        }
    }
}
