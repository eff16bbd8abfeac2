package app.payment.atstore

import app.core.mvi.BasePresenter
import app.core.mvi.Store
import app.payment.atstore.state.PaymentAtStoreAction
import app.payment.atstore.state.PaymentAtStoreReducer
import app.payment.atstore.state.PaymentAtStoreState
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The store starts from DEFAULT_STATE; the reducer decides how Close and FindStore change it.
 */
class PaymentPresenter(reducerPayment: PaymentAtStoreReducer) : BasePresenter<PaymentAtStoreView, PaymentAtStoreState, PaymentAtStoreAction>() {

    init {
        store = Store.Factory.create(
                reducer = reducerPayment,
                initialState = PaymentAtStoreState.DEFAULT_STATE
        )
    }

    /**
     * Both click streams are moved to the main thread before reaching the store, because debounce
     * emits on a background scheduler and listeners touch views and navigation.
     */
    override fun connect(view: PaymentAtStoreView) {
        super.connect(view)
        connectViewToActions(
                listOf(
                        view.closeClicks().map { PaymentAtStoreAction.Close }.observeOn(AndroidSchedulers.mainThread()),
                        view.findStoreClicks().map { PaymentAtStoreAction.FindStore }.observeOn(AndroidSchedulers.mainThread()))
        ) { state -> view.render(state) }
    }
}
