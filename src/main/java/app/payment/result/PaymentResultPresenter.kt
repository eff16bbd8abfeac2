/*
 * Presenter that feeds the view's one-shot result and a restartable per-second countdown, as
 * actions, into a store that starts in IdleState. The store reduces each action, and every
 * resulting state is passed to the view's render.
 */
package app.payment.result

import app.core.mvi.BasePresenter
import app.core.mvi.Store
import app.view.state.ActionReducer
import app.view.state.Action as ResultAction
import app.view.state.ViewState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

internal class PaymentResultPresenter(
        reducer: ActionReducer,
        private val interactor: PaymentResultInteractor
) : BasePresenter<PaymentResultView, ViewState, ResultAction>() {

    init {
        store = Store.factory.create(
                reducer = reducer,
                initialState = ViewState.IdleState
        )
    }

    override fun bind(view: PaymentResultView) {
        super.bind(view)

        bindActions(
                actions = listOf(
                        view.observeResult().map(ResultToEventMapper.instance),
                        view.observeTicking().switchMap {
                            // Emits 0 at once and then once a second; takeWhile stops after 6, so
                            // the view gets Tick 5 down to 0 and then Idle over about six seconds.
                            Observable.interval(0, 1, TimeUnit.SECONDS)
                                    .takeWhile(CountdownPredicate.instance)
                                    .map(CountdownMapper.instance)
                        }.observeOn(AndroidSchedulers.mainThread())
                ),
                func = view::render
        )
    }
}
