/*
 * Creates a store from the given TransferReducer, starting at TransferState.initial. On bind, it
 * maps the view's close and find-store click streams to Close and FindStore actions, observes them
 * on the main thread and passes each new state to the view's render.
 */
package app.payment.atstore

import app.core.mvi.BasePresenter
import app.core.mvi.Store
import app.transfer.state.TransferAction
import app.transfer.state.TransferReducer
import app.transfer.state.TransferState
import io.reactivex.android.schedulers.AndroidSchedulers

class PaymentAtStorePresenter(reducer: TransferReducer) : BasePresenter<PaymentAtStoreView, TransferState, TransferAction>() {

    init {
        store = Store.factory.create(
                reducer = reducer,
                initialState = TransferState.initial
        )
    }

    override fun bind(view: PaymentAtStoreView) {
        super.bind(view)
        // Both streams are moved to the main thread, so the resulting navigation and SDK finish
        // run on the UI thread.
        bindActions(
                listOf(
                        view.closeClicks().map<TransferAction> { TransferAction.Close }.observeOn(AndroidSchedulers.mainThread()),
                        view.findStoreClicks().map<TransferAction> { TransferAction.FindStore }.observeOn(AndroidSchedulers.mainThread()))
        ) { state -> view.render(state) }
    }
}
