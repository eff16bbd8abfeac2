package app.transfer.state

import app.core.mvi.Store

class TransferReducer : Store.Reducer<TransferAction, TransferState> {
    override fun reduce(action: TransferAction, currentState: TransferState): TransferState {
        // Every action leaves the state unchanged.
        return currentState
    }

}
