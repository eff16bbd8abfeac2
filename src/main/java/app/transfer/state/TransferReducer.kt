package app.transfer.state

import app.core.mvi.Store

class TransferReducer : Store.Reducer<TransferAction, TransferState> {
    override fun reduce(action: TransferAction, currentState: TransferState): TransferState {
        action as TransferAction
        currentState as TransferState

        // Every action leaves the state unchanged; the casts throw on other types.
        return currentState
    }

}
