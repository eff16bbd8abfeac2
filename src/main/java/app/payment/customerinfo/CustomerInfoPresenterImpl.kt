/*
 * Feeds the view's four input streams into one list of actions for the store, and renders each
 * state that results. Data changes map straight to a DataAction. Each phone or email change first
 * emits the raw text as an action, then the mapped result of its validator, delivered on the
 * Android main thread. Each submit click reads the current store state, builds a fee request from
 * it, and maps the response or error to an action while a loading indicator is applied.
 */
package app.payment.customerinfo

import app.core.mvi.BasePresenter
import app.core.mvi.Store
import app.payment.customerinfo.state.CustomerInfoAction
import app.payment.customerinfo.state.CustomerInfoModel
import app.payment.customerinfo.state.CustomerInfoViewState
import app.payment.flow.CustomerInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import vn.wellaren.core.service.ProgressService
import vn.wellaren.paymentsdk.data.model.PaymentFeeRequest
import vn.wellaren.paymentsdk.data.model.PaymentOption

class CustomerInfoPresenterImpl(
    reducer: CustomerInfoModel,
    private val progressService: ProgressService,
    private val interactor: RepoHolder,
    private val paymentOption: PaymentOption
) : BasePresenter<CustomerInfoView, CustomerInfoViewState, CustomerInfoAction>() {

    init {
        // The store starts from DEFAULT, so until a DataAction arrives the card, order and
        // tokenization fields are null; a submit at that point sends null card fields and
        // cashAmount 0.0.
        store = Store.factory.create(reducer, CustomerInfoViewState.DEFAULT)
    }

    override fun attach(view: CustomerInfoView) {
        super.attach(view)
        val actions: MutableList<Observable<CustomerInfoAction>> = ArrayList()

        actions.add(view.dataChanges().map(DataActionMapper))

        // startWith puts the typed text into state before validation finishes; with flatMap, a
        // newer keystroke does not cancel the validation of an older one.
        actions.add(view.phoneChanges()
            .flatMap({ phone ->
                Observable.fromCallable(PhoneValidator(phone))
                    .map<CustomerInfoAction>(PhoneValidMapper)
                    .startWith(CustomerInfoAction.PhoneAction(phone))
            }).observeOn(AndroidSchedulers.mainThread()))

        // Same shape as the phone path, applied to email text.
        actions.add(view.emailChanges()
            .flatMap({ mail ->
                Observable.fromCallable(EmailValidator(mail))
                    .map<CustomerInfoAction>(EmailValidMapper)
                    .startWith(CustomerInfoAction.EmailAction(mail))
            }).observeOn(AndroidSchedulers.mainThread()))

        actions.add(view.submitClicks()
            .map {
                // The state is read at click time, so the request uses the latest DataAction and
                // text; the clicked Boolean is discarded.
                store.state
            }
            .flatMapSingle { state ->
                with(interactor) {
                    // Fields come from nullable state with safe calls, so a null tokenizationInfo
                    // gives a null tokenType, and a null orderResponse gives cashAmount 0.0.
                    // onErrorReturn turns a failure into an action so that a failed request does
                    // not end the submit stream.
                    repo.getPaymentFee(
                            PaymentFeeRequest(
                                paymentMethod = 4,
                                bankCode = state.cardInfo?.bankCode,
                                cardNumber = state.cardInfo?.cardPrefix,
                                cardType = state.cardInfo?.cardType,
                                cashAmount = state.orderResponse?.cashAmount ?: 0.0,
                                itemCode = paymentOption.itemCode,
                                transactionType = paymentOption.transactionType.value,
                                tokenType = state.tokenizationInfo?.tokenType?.value
                            )
                        )
                        .map<CustomerInfoAction>(FeesMapper)
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn(ErrorMapper)
                        .compose(progressService.applySingleLoading())
                }
            })

        // The lambda hands each state it receives to view.render.
        bindActions(actions) { state ->
            view.render(state)
        }
    }

    /**
     * Stateless, so a single object instance is reused for every data emission.
     */
    object DataActionMapper : Function<CustomerInfo, CustomerInfoAction> {
        override fun apply(data: CustomerInfo): CustomerInfoAction {
            return CustomerInfoAction.DataAction(data)
        }
    }
}
