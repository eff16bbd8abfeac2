/*
 * Turns the QR selection view's event streams into QrSelectAction values for bindActions and
 * renders each new state. QR selections load the logos for a QR's supported apps once per index.
 * Provider selections poll the order on a fixed interval. The stream logic reads store.state at
 * event time rather than keeping its own copy.
 */
package app.payment.qrselect

import app.core.mvi.BasePresenter
import app.core.mvi.Store
import app.payment.flow.InputPaymentInfo as PaymentInfo
import ui.qrcode.state.QrSelectAction
import ui.qrcode.state.QrSelectReducer
import ui.qrcode.state.QrSelectState
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import vn.wellaren.core.util.RxUtils
import vn.wellaren.model.CommonException

class QrSelectPresenter(reducer: QrSelectReducer, private val interactor: QrSelectDeps) : BasePresenter<QrSelectView, QrSelectState, QrSelectAction>() {
    init {
        // The store is built in init because bind and its stream lambdas read store.state
        // directly.
        store = Store.factory.create(reducer, QrSelectState.defaultState)
    }


    override fun bind(view: QrSelectView) {
        super.bind(view)
        bindActions(
            listOf(
                view.observePaymentInfo().map(WrapperMapper),
                view.qrSelections().filter {
                    // Skips a QR index that already has an entry in sparseArray, so revisiting a
                    // page does not load its logos again.
                    store.state.sparseArray[it.first] == null
                }.flatMapSingle {
                    val (qrIndex, supportedQR) = it
                    // Emits indexes from 0 up to the app count, so a null app list gives no
                    // indexes and toList emits an empty list. concatMapEager can run logo loads in
                    // parallel but keeps their results in index order.
                    Observable.range(0, supportedQR.supportedApps?.size ?: 0)
                            .map(IndexPairMapper(supportedQR.supportedApps ?: emptyList()))
                            .concatMapEager(LoadLogoMapper(interactor))
                            .toList().observeOn(Schedulers.computation()).map(ToResultsMapper(qrIndex))
                }.observeOn(AndroidSchedulers.mainThread()),
                view.closeClicks().map(CloseActionMapper).observeOn(AndroidSchedulers.mainThread()),
                view.backClicks().map(BackActionMapper).observeOn(AndroidSchedulers.mainThread()),
                view.providerSelections().switchMap {
                    val preOrder = store.state.wrapper?.preOrderResponse
                    val supportedQRs = preOrder?.supportedQRs
                    when {
                        // -1 yields nothing, but because this is a switchMap it still cancels any
                        // polling started by an earlier selection.
                        it == -1 -> Observable.empty()
                        preOrder == null || supportedQRs == null -> Observable.error(CommonException())
                        else -> {
                            val orderId = preOrder.orderId ?: ""
                            val providerCode = supportedQRs[it].providerCode ?: ""
                            // interval emits its first tick after 3 seconds, so the first order
                            // request goes out 3 seconds after the selection and then repeats
                            // every 3 seconds until NotProcessingPredicate matches. takeUntil
                            // passes that matching result on before it completes.
                            Observable.interval(3, TimeUnit.SECONDS).flatMapSingle(OrderInfoRequestMapper(interactor, orderId, providerCode))
                                .takeUntil(NotProcessingPredicate)
                                .map(ToOrderInfoAction)
                                .compose(RxUtils.applyObservableIoTransformer())
                        }
                    }
                }
            )
        ) { state -> view.render(state) }
    }

    override fun unbind() {
    }

    private object CloseActionMapper : Function<Boolean, QrSelectAction> {
        override fun apply(t: Boolean) = QrSelectAction.CloseAction
    }

    /**
     * Back clicks map to BackAction, not a close.
     */
    private object BackActionMapper : Function<Boolean, QrSelectAction> {
        override fun apply(t: Boolean) = QrSelectAction.BackAction
    }

    private object WrapperMapper : Function<PaymentInfo, QrSelectAction> {
        override fun apply(t: PaymentInfo) = QrSelectAction.QrWrapperAction(t)
    }
}
