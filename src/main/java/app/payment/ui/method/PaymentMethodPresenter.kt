/*
 * Wires the view's event streams into actions for a store built from the reducer and
 * DEFAULT_STATE, and renders each new state through StateRenderer. Loading methods emits
 * LoadedMethods first, followed by ImageLoaded actions for each item logo, observed on the main
 * thread. Clicks, selections and deselections map one to one onto actions. A token removal request
 * calls the repository before emitting RemoveToken.
 */
package app.payment.ui.method

import app.core.mvi.BasePresenter
import app.core.mvi.Store
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import payment.selection.state.PaymentAction
import payment.selection.state.PaymentActionReducer
import payment.selection.state.PaymentState
import vn.wellaren.core.service.ProgressService
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.RemovePaymentTokenRequest
import vn.wellaren.paymentsdk.data.model.SelectPaymentMethodItem

class PaymentMethodPresenter(
    reducer: PaymentActionReducer,
    private val interactor: PaymentMethodInteractor,
    private val progressService: ProgressService
) : BasePresenter<PaymentMethodView, PaymentState, PaymentAction>() {

    init {
        // The store must exist before bind, because the method stream and close clicks read
        // store.state.
        store = Store.factory.create(reducer, PaymentState.DEFAULT_STATE)
    }

    override fun bind(view: PaymentMethodView) {
        super.bind(view)
        // Method lists are only taken while the store holds no methods, so a repeat emission after
        // loading is ignored. Close clicks read the state at click time to choose Dismiss or
        // ClearSelection.
        bindActions(listOf(
            view.paymentMethods()
                .filter {store.state.paymentMethods.isEmpty()}
                .map{ it.copy(first = interactor.filterPaymentMethods(it.first))}
                .flatMap { myItem ->
                val supportedMethods = myItem.first
                // One MethodIndexMapper call runs per method position from 0 to size-1. Logos from
                // all methods interleave, and each action is tagged with its own row and item
                // index.
                Observable.range(0, supportedMethods.size)
                    .flatMap(
                        MethodIndexMapper(
                            interactor,
                            supportedMethods
                        )
                    )
                    .observeOn(AndroidSchedulers.mainThread())
                    .startWith(PaymentAction.LoadedMethods(myItem))
            },
                view.dismissClicks().map(DismissClickMapper),
                view.closeClicks().map { store.state }.map(NoSelectionMapper),
                view.itemSelections().map( SelectItemMapper),
                view.itemDeselections().map(DeselectItemMapper),
                view.tokenRemoveRequests()
                    .flatMap { indexedToken ->
                        val removeIndex = indexedToken.first
                        val removeToken = (indexedToken.second as SelectPaymentMethodItem.ItemToken).token
                        val userId = interactor.paymentOption.userId

                        // The request carries the stored token loaded for userId. It runs on io,
                        // and its result is observed on the main thread through progressService's
                        // loading transformer. A failed removal becomes Idle and keeps the token, so
                        // the screen goes on handling the buyer's actions.
                        interactor.paymentRepo.removeToken(RemovePaymentTokenRequest(WellarenPaymentSDK.getCoreComponent().tokenManager.loadToken(userId),
                            removeToken.paymentTokenId, userId))
                            .map(TokenRemovalMapper(
                                removeIndex, removeToken))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .toObservable()
                            .onErrorReturnItem(PaymentAction.Idle)
                            .compose(progressService.applyObservableLoading())

                    },

            view.cancelClicks().map(CancelClickMapper)
        ),
        StateRenderer(
            view
        ))
    }
}
