/*
 * Turns the card form's input streams into payment actions for a reducer-backed store, and renders
 * each resulting state on the view. bind builds one stream per field: each edit is normalized,
 * emits its Changed action first through startWith, then emits the result of a validator, request
 * object or interactor call that reads the current store.state. The per-field Validated results
 * are also folded with combineLatest into one FormValidated action, whose field set depends on
 * whether the store held a domestic or a credit card when bind ran. A next click builds a fee
 * request from the current state, or answers Selected(false) when it can't. The store is created
 * in init, which must happen before bind, since every stream reads store.state.
 */
package app.payment.card.validation

import android.text.TextUtils
import app.card.state.PaymentAction
import app.card.state.PaymentCard
import app.card.state.PaymentReducer
import app.core.mvi.BasePresenter
import app.core.mvi.Store
import app.transfer.di.removeAccents
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import vn.wellaren.core.service.ProgressService
import vn.wellaren.paymentsdk.data.model.InputField
import vn.wellaren.paymentsdk.data.model.PaymentFeeRequest
import vn.wellaren.paymentsdk.data.model.PaymentOption

/**
 * The reducer and initial state only feed the store built in init. The interactor supplies expiry
 * and field validation plus the repository used for the fee lookup, and paymentOption supplies the
 * locale, item code, transaction type and shop id.
 */
class CardFormPresenter(
    reducer: PaymentReducer, initialState: PaymentCard,
    internal val interactor: CardInputUseCase,
    private val progressService: ProgressService,
    private val paymentOption: PaymentOption
) : BasePresenter<CardFormView, PaymentCard, PaymentAction>() {

    /**
     * Removes every space from the typed number, so "4111 1111 1111" becomes "411111111111". trim
     * then only strips other whitespace, such as tabs, left at the edges.
     */
    object CardNumberNormalizer : Function<String, String> {
        override fun apply(cardNumber: String): String {
            return cardNumber.replace(" ", "").trim()
        }
    }

    /**
     * Maps the save-card checkbox straight to a SetEnabled action, so a checked box gives
     * SetEnabled(true).
     */
    object SaveCardToggleMapper : Function<Boolean, PaymentAction> {
        override fun apply(isChecked: Boolean) = PaymentAction.SetEnabled(isChecked)
    }

    /**
     * These selectors reduce each Validated action to its isValid flag, which the combineLatest
     * blocks below then compare with distinctUntilChanged.
     */
    object CreditCvvSelector : Function<PaymentAction.CvvValidated, Boolean> {
        override fun apply(action: PaymentAction.CvvValidated) = action.isValid
    }

    object HolderNameSelector : Function<PaymentAction.NameValidated, Boolean> {
        override fun apply(action: PaymentAction.NameValidated) = action.isValid
    }

    object IssueDateSelector : Function<PaymentAction.IssueDateValidated, Boolean> {
        override fun apply(action: PaymentAction.IssueDateValidated) = action.isValid
    }

    object ExpiryDateSelector : Function<PaymentAction.ExpiryDateValidated, Boolean> {
        override fun apply(action: PaymentAction.ExpiryDateValidated) = action.isValid
    }

    object PhoneSelector : Function<PaymentAction.PhoneValidated, Boolean> {
        override fun apply(action: PaymentAction.PhoneValidated) = action.isValid
    }

    object EmailSelector : Function<PaymentAction.EmailValidated, Boolean> {
        override fun apply(action: PaymentAction.EmailValidated) = action.isValid
    }

    /**
     * The store exists before bind runs, because every stream built there reads store.state.
     */
    init {
        store = Store.factory.create(reducer, initialState)
    }

    override fun bind(view: CardFormView) {
        super.bind(view)

        // The filter skips payment info once the store has a wrapper, so later emissions don't
        // reload banks. For each accepted value, Initialize goes out first, then the BanksRequest
        // result, with the progress loader shown while the request runs.
        val initialize = view.paymentInfoStream()
            .filter { store.state.wrapper == null }
            .flatMap {
                Observable.just(it)
                    .flatMapSingle(BanksRequest(this, it))
                    .compose(progressService.applyObservableLoading())
                    .startWith(PaymentAction.Initialize(it))
            }

        // Each edit emits CardNumberChanged with the normalized number, then whatever
        // CardNumberRequest produces from the state read at that moment. flatMap keeps earlier
        // lookups running, so their results can arrive after a newer edit.
        val cardNumber = view.cardNumberChanges()
            .map(CardNumberNormalizer)
            .flatMap { cardNumber ->
                Observable.just(store.state)
                    .flatMap(CardNumberRequest(this, cardNumber))
                    .startWith(PaymentAction.CardNumberChanged(cardNumber))
            }
            .observeOn(AndroidSchedulers.mainThread())

        val savedCard = view.saveCardChanges()
            .map(SaveCardToggleMapper)
            .observeOn(AndroidSchedulers.mainThread())

        // The name is upper-cased with the payment language's locale and stripped of accents, so
        // "Trần Văn" reaches validation as "TRAN VAN".
        val name = view.cardHolderNameChanges()
            .map { it.toUpperCase(paymentOption.language.locale).removeAccents() }
            .flatMap { name ->
                val inputFields = store.state.inputFields
                // Validation runs on the computation scheduler against the input fields read when
                // the edit arrived. NameChanged is emitted before the validity result.
                Observable.fromCallable(CardHolderNameValidator(inputFields, name))
                    .map(NameValidityMapper)
                    .startWith(PaymentAction.NameChanged(name))
                    .subscribeOn(Schedulers.computation())
            }
            .observeOn(AndroidSchedulers.mainThread())

        // ofType drops the edit unless the current state is a DomesticCard, so issue-date edits on
        // a credit card form produce no action.
        val issuanceDate = view.issueDateChanges()
            .flatMap {
                Observable.just(store.state)
                    .ofType(PaymentCard.DomesticCard::class.java)
                    .flatMap(IssueDateRequest(this, it))
            }
            .observeOn(AndroidSchedulers.mainThread())

        // Domestic and credit forms read expiry from different view streams, each gated by the
        // current card kind. Both go through interactor.validateExpiry with the current input
        // fields.
        val expiryDate = view.expirationDateChanges()
            .filter { store.state is PaymentCard.DomesticCard }
            .flatMap { interactor.validateExpiry(store.state.inputFields, it) }
            .observeOn(AndroidSchedulers.mainThread())

        val creditExpiry = view.expiryDateChanges()
            .filter { store.state is PaymentCard.CreditCard }
            .flatMap { interactor.validateExpiry(store.state.inputFields, it) }
            .observeOn(AndroidSchedulers.mainThread())

        // CVV edits produce actions only while the state is a CreditCard, mirroring the issue-date
        // gate for domestic cards.
        val creditCvv = view.cvvChanges()
            .flatMap {
                Observable.just(store.state)
                    .ofType(PaymentCard.CreditCard::class.java)
                    .flatMap(CvvRequest(this, it))
            }
            .observeOn(AndroidSchedulers.mainThread())

        // Phone and email are validated without the store's input fields. Each edit emits its
        // Changed action first, then the validity action.
        val phone = view.customerPhoneChanges()
            .flatMap {
                Observable.fromCallable(PhoneValidator(it))
                    .map(PhoneValidityMapper)
                    .startWith(PaymentAction.PhoneChanged(it))
            }
            .observeOn(AndroidSchedulers.mainThread())

        val mail = view.customerEmailChanges()
            .flatMap {
                Observable.fromCallable(EmailValidator(it))
                    .map(EmailValidityMapper)
                    .startWith(PaymentAction.EmailChanged(it))
            }
            .observeOn(AndroidSchedulers.mainThread())

        // The branch is chosen once, from the state at bind time. If the card kind in the store
        // changes later, the form keeps the field set it was bound with until bind runs again.
        val formChanges = when (store.state) {
            is PaymentCard.DomesticCard -> {
                // combineLatest emits nothing until each of the five sources has produced at least
                // one value of its filtered action type. Until then no FormValidated action is sent,
                // whatever the fields hold.
                val form = Observable.combineLatest(
                    name.ofType(PaymentAction.NameValidated::class.java).map(HolderNameSelector)
                        .distinctUntilChanged(),
                    issuanceDate.ofType(PaymentAction.IssueDateValidated::class.java).map(IssueDateSelector)
                        .distinctUntilChanged(),
                    expiryDate.ofType(PaymentAction.ExpiryDateValidated::class.java).map(ExpiryDateSelector)
                        .distinctUntilChanged(),
                    phone.ofType(PaymentAction.PhoneValidated::class.java).map(PhoneSelector)
                        .distinctUntilChanged(),
                    mail.ofType(PaymentAction.EmailValidated::class.java).map(EmailSelector)
                        .distinctUntilChanged(),
                    FormCombiner
                )

                // Observable.just(store.state) captures the state at bind time, so the lambda
                // ignores that argument and reads store.state again to get the current input
                // fields.
                form.withLatestFrom(Observable.just(store.state),
                    BiFunction<CardFormState, PaymentCard, PaymentAction> { cardForm, _ ->
                        val inputFields = store.state.inputFields

                        // Without configured fields there is nothing to validate
                        if (inputFields.isEmpty()) {
                            PaymentAction.FormValidated(true)
                        } else {
                            // Each configured field is looked up by kind, and isFieldValid gets
                            // that entry, or null when the form has none, together with the
                            // computed flag. Phone and email flags are ANDed in directly.
                            val nameField = inputFields.firstOrNull { it.inputField == InputField.CARD_HOLDER_NAME }
                            val nameValidity = interactor.isFieldValid(nameField, cardForm.nameValid)

                            val issueField = inputFields.firstOrNull { it.inputField == InputField.CARD_ISSUANCE_DATE }
                            val isValidIssueDate = interactor.isFieldValid(issueField, cardForm.issueDateValid)

                            val expiryField = inputFields.firstOrNull { it.inputField == InputField.CARD_EXPIRATION_DATE }
                            val isValidExpiryDate = interactor.isFieldValid(expiryField, cardForm.expiryDateValid)

                            // Example: name, issue date and expiry all pass isFieldValid but the
                            // email flag is false, so the result is FormValidated(false).
                            val validity = nameValidity && isValidIssueDate && isValidExpiryDate
                                    && cardForm.phoneValid && cardForm.emailValid
                            PaymentAction.FormValidated(validity)
                        }
                    })
            }

            is PaymentCard.CreditCard -> {
                // The credit form swaps the issue date for CVV and takes expiry from the credit
                // expiry stream. The same wait for a first value from every source applies.
                val form = Observable.combineLatest(
                    name.ofType(PaymentAction.NameValidated::class.java).map(HolderNameSelector)
                        .distinctUntilChanged(),
                    creditExpiry.ofType(PaymentAction.ExpiryDateValidated::class.java).map(ExpiryDateSelector)
                        .distinctUntilChanged(),
                    creditCvv.ofType(PaymentAction.CvvValidated::class.java).map(CreditCvvSelector)
                        .distinctUntilChanged(),
                    phone.ofType(PaymentAction.PhoneValidated::class.java).map(PhoneSelector)
                        .distinctUntilChanged(),
                    mail.ofType(PaymentAction.EmailValidated::class.java).map(EmailSelector)
                        .distinctUntilChanged(),
                    CreditFormCombiner
                )

                form.withLatestFrom(Observable.just(store.state),
                    BiFunction<CardFormState, PaymentCard, PaymentAction> { cardForm, _ ->
                        val inputFields = store.state.inputFields

                        // Without configured fields there is nothing to validate
                        if (inputFields.isEmpty()) {
                            PaymentAction.FormValidated(true)
                        } else {
                            val nameField = inputFields.firstOrNull { it.inputField == InputField.CARD_HOLDER_NAME }
                            val nameValidity = interactor.isFieldValid(nameField, cardForm.nameValid)

                            // CVV is checked against the CARD_CVV entry in the same way as the
                            // other configured fields.
                            val cvvField = inputFields.firstOrNull { it.inputField == InputField.CARD_CVV }
                            val isValidCvv = interactor.isFieldValid(cvvField, cardForm.cvvValid)

                            val expiryField = inputFields.firstOrNull { it.inputField == InputField.CARD_EXPIRATION_DATE }
                            val isValidExpiryDate = interactor.isFieldValid(expiryField, cardForm.expiryDateValid)

                            PaymentAction.FormValidated(nameValidity && isValidCvv && isValidExpiryDate
                                    && cardForm.phoneValid && cardForm.emailValid)
                        }
                    })
            }
        }.observeOn(AndroidSchedulers.mainThread())

        // Every field stream is handed to bindActions directly, and the Validated ones also feed
        // formChanges. Each rendered state goes to view::render.
        bindActions(listOf(
            initialize, cardNumber, name, issuanceDate, expiryDate, savedCard,
            creditExpiry, creditCvv, phone, mail,

            view.nextClicks().map { store.state }.flatMapSingle { state ->
                if (state.isPaymentInternalSupported && state.wrapper != null) {
                    // The fee request is built only when internal payment is supported and
                    // initialization has set wrapper. The state is the one read at click time.
                    var cardNumber = state.cardNumber

                    // Only the first six digits (the BIN) are sent for the fee lookup
                    if (!TextUtils.isEmpty(cardNumber) && cardNumber.length >= 6) {
                        // Example: "4111111111111111" becomes "411111". A shorter number such as
                        // "4111" is sent whole, and an empty one is sent as it is.
                        cardNumber = cardNumber.substring(0, 6)
                    }

                    val selectedBank = state.selectedBank
                    // Only the first card setting of the selected bank is used. With no bank
                    // selected, or no settings, tokenType, bankCode and cardType go into the
                    // request as null.
                    val bankSetting = selectedBank?.cardSettings?.firstOrNull()

                    val tokenType = state.selectedBank?.bankCode

                    // initialize has filled in wrapper here; a fee request arriving before it
                    // takes the branch below, which the view ignores while wrapper is null.
                    val paymentType = state.wrapper!!.method.type
                    val cashAmount = state.wrapper!!.preOrderResponse.cashAmount
                    val itemCode = paymentOption.itemCode
                    val bankCode = bankSetting?.bankType

                    val cardBin = cardNumber
                    val cardType = bankSetting?.cardCode

                    val transactionType = paymentOption.transactionType.value
                    val shopId = paymentOption.shopId

                    val paymentFeeRequest = PaymentFeeRequest(
                        tokenType, bankCode, cashAmount, itemCode, cardBin,
                        cardCode = cardType, paymentMethod = paymentType,
                        transactionType = transactionType, shopId = shopId
                    )

                    // FeesMapper turns the response into an action. onErrorReturn converts
                    // failures into an action through ErrorMapper instead of ending the click
                    // stream, so later clicks still work. The loader wraps the whole request.
                    interactor.repository.getPaymentFee(paymentFeeRequest)
                        .map(FeesMapper)
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn(ErrorMapper)
                        .compose(progressService.applySingleLoading())
                } else {
                    // Clicks that can't build a fee request yield Selected(false), delivered on
                    // the main thread like the fee result.
                    Single.just(PaymentAction.Selected(false))
                        .observeOn(AndroidSchedulers.mainThread())
                }
            },

            formChanges
        ), view::render)
    }
}
