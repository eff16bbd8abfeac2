package app.transfer.state

import app.core.mvi.Store

class TransferReducer : Store.Reducer {
    override fun reduce(action: Any, currentState: Any): Any {
        action as TransferAction
        currentState as TransferState

        // Every action leaves the state unchanged; the casts throw on other types.
        return currentState
    }

}
