/*
 * Turns the dialog's intents into order info actions and runs them through a store built from
 * OrderInfoReducer. Three streams are bound together: a countdown driven by tickingIntents, checks
 * triggered from that countdown through the interactor's subject, and requests driven by
 * orderInfoIntents. bindActions hands each resulting state to renderState.
 */
package app.payment.status

import app.core.mvi.BasePresenter
import app.core.mvi.Store
import app.orderinfo.state.OrderInfoAction
import app.orderinfo.state.OrderInfoReducer
import app.orderinfo.state.OrderInfoViewState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import vn.wellaren.paymentsdk.data.model.GetOrderInfoRequest

class PaymentStatusPresenter(
    reducer: OrderInfoReducer,
    private val interactor: PaymentInteractor
) : BasePresenter<PaymentStatusView, OrderInfoViewState, OrderInfoAction>() {

    init {
        store = Store.factory.create(reducer, OrderInfoViewState.DEFAULT_STATE)
    }

    override fun bind(view: PaymentStatusView) {
        super.bind(view)

        val tickingActions = view.tickingIntents

        // switchMap cancels the running countdown whenever a new ticking value arrives; interval
        // emits 0 at once, then one number per second until TickingPredicate stops it after 61.
        val polling = tickingActions.switchMap {
            if (it) {
                Observable.interval(0, 1, TimeUnit.SECONDS)
                    .takeWhile(TickingPredicate)
                    .map(TickMapper(interactor))
            } else {
                Observable.just(OrderInfoAction.IdleAction)
            }
        }.observeOn(AndroidSchedulers.mainThread())

        // Each trigger reads the store's state at that moment and turns it into a ToggleAction
        // carrying its loading flag.
        val triggerUpdates = interactor.triggerGetOrderInfoSubject.hide().map { store.state }.ofType(OrderInfoViewState.OrderInfoState::class.java).map(LoadingToggleMapper)

        // Each request emits ReloadAction first, then LoadedAction or FailedAction; onErrorReturn
        // turns an error into an action so this flatMap stream is not terminated.
        val loadAction = view.orderInfoIntents.flatMap { (transaction, token) ->
            interactor.paymentRepo.getOrderInfo(
                    GetOrderInfoRequest.create(
                        transaction.preOrderResponse?.orderId,
                        token,
                        transaction.paymentMethodType,
                        interactor.transactionType.value,
                        transaction.bankCode,
                        transaction.appCode,
                        interactor.paymentOption.shopId
                    )
                )
                .map(OrderInfoMapper)
                .onErrorReturn(ErrorMapper)
                .toObservable()
                .startWith(OrderInfoAction.ReloadAction)
        }

        bindActions(listOf(polling, triggerUpdates, loadAction)) {
            view.renderState(it)
        }
    }
}
