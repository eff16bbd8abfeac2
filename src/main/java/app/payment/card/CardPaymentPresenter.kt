/*
 * Drives the card payment form by mapping each view input stream to PaymentAction values and
 * handing them all to bindActions, along with a callback that renders each state. Many handlers
 * read store.getState() when an event arrives, so validation sees the selected bank, period, cache
 * and bank list as they stand at that moment. The store has to exist before bind runs, and init
 * makes sure it does. Validation results are switched to the main thread before they leave each
 * stream.
 */
package app.payment.card

import android.util.Patterns
import app.core.mvi.BasePresenter
import app.core.mvi.Store
import app.payment.card.validation.IssueDateParseTask
import app.payment.checkout.state.CheckoutReducer
import app.payment.checkout.state.PaymentAction
import app.payment.checkout.state.PaymentInstallmentViewState
import app.payment.flow.InputPaymentInfo as PaymentInfo
import app.transfer.di.removeAccents
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import vn.wellaren.core.ext.orZero
import vn.wellaren.core.service.ProgressService
import vn.wellaren.paymentsdk.data.model.PaymentOption

class CardPaymentPresenter(reducer: CheckoutReducer,
                                    val interactor: CardValidator,
                                    val progressService: ProgressService,
                                    val paymentOption: PaymentOption
) : BasePresenter<CardPaymentView, PaymentInstallmentViewState, PaymentAction>() {

    /**
     * Starting from PaymentInstallmentViewState.EMPTY means every getState() call in the handlers
     * below has a state to read.
     */
    init {
        this.store = Store.factory.create(reducer, PaymentInstallmentViewState.EMPTY)
    }

    override fun bind(view: CardPaymentView) {
        super.bind(view)
        // Bank selections are dropped once the state holds an order response; each accepted one
        // emits PreOrderLoaded before the loaded bank list, with progress shown around the load.
        // Card numbers emit CardNumberChanged before their validation result. Names are
        // upper-cased in the payment option's locale and stripped of accents. Issue-date parse
        // failures become an action through ErrorMapper. A CVV is valid only at 3 or 4 characters,
        // so "12" or "12345" fails. Expiry and period changes emit their own change action before
        // being cross-checked against the other field.
        bindActions(listOf(
            view.bankSelections().filter { store.getState().orderResponse == null }
                .flatMap { data: PaymentInfo ->
                    Observable.just(data)
                    .flatMapSingle(
                        BankListLoader(
                            this,
                            data
                        )
                    )
                    .compose(progressService.applyObservableLoading<PaymentAction>())
                    .startWith(PaymentAction.PreOrderLoaded(data.method, data.preOrderResponse))
                }
            , view.cardNumberChanges()
                    .map(CardNumberCleaner.instance)
                    .flatMap { cardNumber ->
                        interactor
                                .observeCardValidation(cardNumber, store.getState().selectedBank,
                                                       store.getState().cache, store.getState().banks)
                                .startWith(PaymentAction.CardNumberChanged(cardNumber))
                    }
                    .observeOn(AndroidSchedulers.mainThread()),
                    view.nameChanges()
                            .map { it.toUpperCase(paymentOption.language.locale).removeAccents() }
                            .map { interactor.validateHolderName(it) }
                            .observeOn(AndroidSchedulers.mainThread()),
                    view.issueDateChanges()
                            .flatMap { issueDate -> Observable.fromCallable(IssueDateParseTask(issueDate))
                                    .map(IssueDateMapper(interactor, issueDate))
                                    .map(ValidityMapper)
                                    .onErrorReturn(ErrorMapper)
                                    .startWith(PaymentAction.IssueDateChanged(issueDate)) }
                            .observeOn(AndroidSchedulers.mainThread()),
                    view.dateChanges()
                            .flatMap { date ->
                                Observable.just(store.getState())
                                        .map(DateCheckMapper(this, date))
                                        .startWith(PaymentAction.ExpiryDateChanged(date))
                            }
                            .observeOn(AndroidSchedulers.mainThread()),
                    view.cvvChanges()
                            .map<PaymentAction> { cvv ->  PaymentAction.CvvChanged(cvv, cvv.length == 3 || cvv.length == 4)}
                            .observeOn(AndroidSchedulers.mainThread()),
                    view.periodChanges()
                            .flatMap { period ->
                                Observable.just(store.getState())
                                        .map(PeriodCheckMapper(this, period))
                                        .startWith(PaymentAction.PeriodChanged(period))
                            }
                            .observeOn(AndroidSchedulers.mainThread()),
                    view.phoneChanges()
                            .map { interactor.validatePhone(it) }
                            .observeOn(AndroidSchedulers.mainThread()),
                    view.emailChanges()
                            .map<PaymentAction> { mail ->
                                // An empty address is accepted
                                PaymentAction.EmailChanged(mail, mail.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(mail).matches())
                             }
                            .observeOn(AndroidSchedulers.mainThread()),
                view.confirmClicks()
                        .map { store.getState() }
                        // Checking if selected bank can support the payment
                        .flatMapSingle<PaymentAction>{
                            // The selected bank is the first element of the stored pair; with no
                            // bank the click yields Noop, which still reaches the fee step.
                            val bank = it.selectedBank?.first
                            val amount = it.orderResponse?.cashAmount.orZero()
                            // Example with limits 1000 to 5000: an amount of 500 gives
                            // BankSelected, 6000 gives BankDeselected, and 3000 gives Noop.
                            val action =
                                    if (bank == null) PaymentAction.Noop
                                    else if (amount < bank.minAmount.orZero())
                                        PaymentAction.BankSelected(bank, amount)
                                    else if (amount > bank.maxAmount.orZero())
                                        PaymentAction.BankDeselected(bank, amount)
                                    else PaymentAction.Noop

                            // FeeRequestEffect receives this action with the same state snapshot
                            // and passes either bank action through unchanged, so a fee is
                            // requested only after Noop.
                            Single.just(action)
                                    .flatMap(FeeRequestEffect(this, it))
                        }
                        .observeOn(AndroidSchedulers.mainThread())

        )) { view.render(it) }
    }

}
