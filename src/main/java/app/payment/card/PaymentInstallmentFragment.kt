/*
 * Drives the card entry screen for an installment payment: it turns text edits, clicks and the
 * chosen period into streams the presenter reads, and it draws each view state back onto the
 * fields. User input goes out through the Observable methods, and the presenter's results come
 * back through render, which redraws fields, the bank grid and the next button, and through
 * handleAction, which handles one-off events such as showing error dialogs, loading periods and
 * moving to the finish screen. Each TextInputLayout's tag holds its field's pending error message
 * and is cleared to null once the field is valid. The periods list is filled by handleAction and
 * read by the period picker. defaultMessage must be set in onViewCreated before any render.
 */
package app.payment.card

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import kotlinx.android.synthetic.main.fragment_payment_installment.*
import vn.wellaren.core.ext.clicks
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.hideError
import vn.wellaren.core.ext.orZero
import vn.wellaren.core.ext.setBitmapIfNotSame
import vn.wellaren.core.ext.showError
import vn.wellaren.core.ext.tagStringExtra
import vn.wellaren.core.ext.textChanges
import vn.wellaren.core.ext.textIfEmpty
import vn.wellaren.core.ext.visible
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.exception.InvalidMaxAmountInstallment
import vn.wellaren.paymentsdk.data.exception.InvalidMinAmountInstallment
import vn.wellaren.paymentsdk.data.exception.InvalidPeriodInstallment
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.CustomerContact
import vn.wellaren.paymentsdk.data.model.InputCardField
import vn.wellaren.paymentsdk.data.model.InputField
import vn.wellaren.paymentsdk.data.model.TokenizationInfo
import app.payment.flow.InputPaymentInfo as PaymentInfo
import app.payment.flow.Finish as PaymentRequest
import app.core.mvi.ActionListener
import app.core.mvi.ActionMarker
import app.core.mvi.BaseFragment
import app.core.mvi.Presenter
import app.navigation.PaymentNavigator
import app.payment.customerinfo.CustomerInfoFragment
import app.payment.checkout.state.PaymentAction
import app.payment.checkout.state.PaymentInstallmentViewState
import app.payment.method.holder.BankAdapter
import app.transfer.di.hideKeyboard
import app.payment.util.GridSpacingDecoration

class PaymentInstallmentFragment : BaseFragment<CardPaymentView, CardPaymentPresenter>(), CardPaymentView, ActionListener<PaymentInstallmentViewState> {
    companion object

    /**
     * Columns in the bank grid; the adapter and the GridLayoutManager both use this value so the
     * items line up.
     */
    private val spanCount = 4
    /**
     * Built on first use, in createPresenter, so the presenter comes from a module bound to this
     * fragment and the SDK's core component.
     */
    private val componentLazy =
        lazy { InstallmentModule(this, WellarenPaymentSDK.getCoreComponent()) }

    private val paymentOptionLazy = lazy { WellarenPaymentSDK.getInstance().paymentOption }

    /**
     * Installment periods from the last PeriodsLoaded action; the period picker is given this list
     * object itself.
     */
    private val periods = mutableListOf<String>()

    override fun getLayoutResId(): Int = R.layout.fragment_payment_installment

    override val titleResId: Int = R.string.text_installment_input_title

    override fun createPresenter() = componentLazy.value.presenter

    // region Action
    override fun cardNumberChanges(): Observable<String> =
        et_card_number.textChanges()
            .filter { et_card_number.isFocused }
            .sample(150, TimeUnit.MILLISECONDS)

    /**
     * Like the card number stream, only edits made while the field has focus are passed on, so
     * text set by code on an unfocused field, such as the clears in showBankFee, never reaches the
     * presenter; sample then emits at most the latest value per 150 ms window.
     */
    override fun nameChanges(): Observable<String> =
        et_card_holder_name.textChanges()
            .filter { et_card_holder_name.isFocused }
            .sample(150, TimeUnit.MILLISECONDS)

    override fun dateChanges(): Observable<String> =
        et_expiration_date.textChanges()
            .filter { et_expiration_date.isFocused }
            .sample(150, TimeUnit.MILLISECONDS)

    override fun cvvChanges(): Observable<String> =
        et_card_cvv.textChanges()
            .filter { et_card_cvv.isFocused }
            .sample(150, TimeUnit.MILLISECONDS)

    /**
     * startWith sends the current text first, so a value prefilled in onViewCreated is checked
     * without the user typing.
     */
    override fun emailChanges(): Observable<String> =
        et_customer_email.textChanges()
            .filter { et_customer_email.isFocused }
            .sample(150, TimeUnit.MILLISECONDS)
            .startWith(et_customer_email.text.toString().trim())

    override fun phoneChanges(): Observable<String> =
        et_customer_phone.textChanges()
            .filter { et_customer_phone.isFocused }
            .sample(150, TimeUnit.MILLISECONDS)
            .startWith(et_customer_phone.text.toString().trim())

    /**
     * debounce waits for 250 ms with no further click, so a quick double tap yields one event.
     */
    override fun confirmClicks(): Observable<Boolean> =
        btn_next.clicks().debounce(250, TimeUnit.MILLISECONDS)

    /**
     * There is no focus filter here because the text is set by code, from the picker callback and
     * from render; distinctUntilChanged drops repeats, so render writing back the same text does
     * not emit again.
     */
    override fun periodChanges(): Observable<String> =
        textView_period.textChanges().map(PeriodTextMapper).distinctUntilChanged()

    /**
     * Emits one value, the payment info passed in the fragment arguments, then completes.
     */
    override fun bankSelections(): Observable<PaymentInfo> =
        Observable.just(arguments?.getParcelable<PaymentInfo>("py_payment_process_payment_info"))

    override fun issueDateChanges(): Observable<String> =
        et_issue_date.textChanges()
            .filter { et_issue_date.isFocused }
            .sample(150, TimeUnit.MILLISECONDS)
    // endregion

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Prefills only when empty, so text the user typed and the view restored is kept.
        if (et_customer_phone.text.toString().trim().isEmpty()) {
            et_customer_phone.setText(
                WellarenPaymentSDK.getInstance().paymentOption.customerPhone.trim()
            )
        }

        if (et_customer_email.text.toString().trim().isEmpty()) {
            et_customer_email.setText(
                WellarenPaymentSDK.getInstance().paymentOption.customerEmail.trim()
            )
        }
        til_card_number.requestFocus()
        // Must run before the first render, which reads this lateinit field.
        defaultMessage = fragmentContext.getString(R.string.text_error_please_input_field)
        // Every field starts tagged with the generic "please input" message, so an untouched field
        // already carries one; an existing focus listener is kept rather than replaced.
        layouts().forEach {
            it.tag = defaultMessage
            if (it.editText?.onFocusChangeListener == null) {
                it.editText?.onFocusChangeListener = CustomerInfoFragment.ErrorOnFocusListener(it)
            }
        }
        // The picker is given the cash amount, 0 when there is no order response, and the shared
        // periods list; choosing for example "6" sets the text to "6" plus the months string,
        // which then reaches the presenter through periodChanges.
        textView_period?.setOnClickListener {
            childFragmentManager.beginTransaction()
                .add(
                    InstallmentPeriodFragment(
                        arguments?.getParcelable<PaymentInfo>("py_payment_process_payment_info")?.preOrderResponse?.cashAmount.orZero(),
                        periods,
                        null
                    ) {
                        textView_period?.text =
                            "%s %s".format(it, getString(R.string.text_installment_months))
                    },
                    InstallmentPeriodFragment::class.java.name
                )
                .commit()
        }
    }

    /**
     * Reading this before onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var defaultMessage: String
    fun layouts() =
        listOf<TextInputLayout>(
            til_card_number,
            til_card_holder_name,
            til_customer_phone,
            til_customer_email,
            til_installment_expiry_date,
            til_installment_cvv,
            til_installment_issue_date
        )

    /**
     * Order matters: the bank and amount section runs only once an order response exists; an
     * invalid number in the focused card field ends the method before the other field checks and
     * the final next button update.
     */
    override fun render(state: PaymentInstallmentViewState) {
        if (state.orderResponse != null) {
            tv_estimated_amount.textIfEmpty(
                CurrencyUtils.format(
                    resources,
                    state.orderResponse.cashAmount
                )
            )

            // An empty card number goes back to the generic message, dropping any earlier specific
            // error.
            if (state.cardNumber.isEmpty()) {
                til_card_number.tag = defaultMessage
            }

            // The period shown follows the state: a new bank clears it, so it must be picked again.
            textView_period?.text = if (state.period.isEmpty()) "" else
                "%s %s".format(state.period, getString(R.string.text_installment_months))
            // With a single bank, the grid is never built; its logo and fee fields are shown
            // directly.
            if (state.banks.size == 1) {
                val bank = state.banks.first()
                iv_bank_logo.setBitmapIfNotSame(bank.second)
                showBankFee(state.inputFields, bank.first)
            } else if (state.banks.size > 1) {
                // The adapter is made once, on the first render that has more than one bank. The
                // layout manager and spacing decoration are set up once per view, when its list
                // has no adapter yet, as on a view recreated from the back stack; adding the
                // decoration again on later renders would stack the spacing.
                if (!::bankAdapter.isInitialized) {
                    bankAdapter = BankAdapter(
                        spanCount = spanCount,
                        reverseItemBackground = false,
                        bankList = state.banks.toMutableList()
                    ) {
                        // A bank outside its amount limits shows a dialog naming the bank and the
                        // formatted limit; return@BankAdapter stops the checks after the first
                        // failing limit.
                        if (!it.first.validMinAmountInstallment) {
                            showMessageDialog(
                                throwable = InvalidMinAmountInstallment(
                                    message = fragmentContext.getString(
                                        R.string.text_installment_specific_bank_min_amount,
                                        it.first.bankName,
                                        CurrencyUtils.format(fragmentContext.resources, it.first.minAmount.orZero())
                                    )
                                )
                            )
                            return@BankAdapter
                        }

                        if (!it.first.validMaxAmountInstallment) {
                            showMessageDialog(
                                throwable = InvalidMaxAmountInstallment(
                                    message = fragmentContext.getString(
                                        R.string.text_installment_specific_bank_max_amount,
                                        it.first.bankName,
                                        CurrencyUtils.format(fragmentContext.resources, it.first.maxAmount.orZero())
                                    )
                                )
                            )
                            return@BankAdapter
                        }

                        // A period above zero in the payment option must be one the bank offers;
                        // for example, period 9 against bank periods "3", "6" and "12" shows the
                        // invalid period dialog.
                        if(paymentOptionLazy.value.period > 0) {
                            if(!it.first.getPeriods().any{ period ->  period == paymentOptionLazy.value.period.toString()}){
                                showMessageDialog(
                                    throwable = InvalidPeriodInstallment(
                                        message = fragmentContext.getString(R.string.text_installment_invalid_period)
                                    )
                                )
                            }
                        }
                    }
                }
                if (rv_banks.adapter == null) {
                    rv_banks.layoutManager = GridLayoutManager(
                        context,
                        spanCount
                    )
                    rv_banks.addItemDecoration(
                        GridSpacingDecoration(
                            spanCount, resources.getDimensionPixelOffset(
                                R.dimen.py_bankItemSpacing
                            ), false, false
                        )
                    )
                    layout_supported_bank_list.visible()
                    rv_banks.adapter = bankAdapter
                }
                // With no selected bank, the logo is cleared and showBankFee(null) shows the grid
                // again and empties the card detail fields.
                if (state.selectedBank != null) {
                    iv_bank_logo.setBitmapIfNotSame(state.selectedBank!!.second)
                    showBankFee(state.inputFields, state.selectedBank!!.first)
                } else {
                    iv_bank_logo.setImageBitmap(null)
                    showBankFee(state.inputFields, null)
                }
            }
        }

        //region Card Number
        if (et_card_number.isFocused) {
            // An invalid card number ends render early, so the holder name, CVV, issue date, email
            // and phone checks below are skipped; the next button is disabled until the number
            // becomes valid.
            if (!state.isCardNumberValid()) {
                // Turning the button off here matters because the return skips the final enable
                // step.
                btn_next.isEnabled = false
                return
            }
            // Any one of the three checks is enough to clear the card number error and its tag.
            if (state.isValid() || state.isBankDetected() || state.isCardSettingMismatch()) {
                til_card_number.hideError()
                til_card_number.tag = null
            }
        }

        // For a non-empty number, a bad length always sets the invalid message; the not-supported
        // and incorrect messages are set only when the tag is null, so a message already staged by
        // handleAction, such as the banned-card one, is kept.
        if ((!state.isValid() || !state.isCardNumberLengthValid() || !state.isCardSettingMismatch()) &&
            state.cardNumber.isNotEmpty()
        ) {
            if (state.cardNumber.isEmpty()) {
                til_card_number.tag = defaultMessage
            } else if (!state.isCardNumberLengthValid()) {
                til_card_number.tag = fragmentContext.getString(R.string.text_error_card_number_invalid)
            } else {
                if (!state.isValid() && til_card_number.tag == null) {
                    til_card_number.tag = fragmentContext.getString(R.string.text_error_card_number_not_supported)
                } else if (!state.isCardSettingMismatch() && til_card_number.tag == null) {
                    til_card_number.tag = fragmentContext.getString(R.string.text_error_card_number_incorrect)
                }
            }
        }
        // endregion


        val inputFields = state.inputFields.map { it.inputField }
        //region Card Name
        if (inputFields.contains(InputField.CARD_HOLDER_NAME)) {
            // Valid clears the message; a focused field with text gets the invalid message;
            // otherwise the generic one is staged.
            if (state.isHolderNameValid) {
                til_card_holder_name.hideError()
                til_card_holder_name.tag = null
            } else if (et_card_holder_name.isFocused && state.holderName.isNotEmpty()) {
                til_card_holder_name.tagStringExtra(fragmentContext.getString(R.string.text_error_card_holder_name_invalid))
            } else {
                til_card_holder_name.tagStringExtra(defaultMessage)
            }
        }
        // endregion


        //region Card Cvv
        if (inputFields.contains(InputField.CARD_CVV)) {
            if (state.isCvvValid) {
                til_installment_cvv.hideError()
                til_installment_cvv.tag = null
            } else if (et_card_cvv.isFocused && state.cvv.isNotEmpty()) {
                til_installment_cvv.tagStringExtra(fragmentContext.getString(R.string.text_error_cvv_invalid))
            } else {
                til_installment_cvv.tagStringExtra(defaultMessage)

            }
        }
        // endregion

        //region Issue Date

        if (inputFields.contains(InputField.CARD_ISSUANCE_DATE)) {
            // Unlike the name and CVV checks, there is no fallback branch, so an invalid issue
            // date off focus keeps its current tag.
            if (state.isIssueDateValid) {
                til_installment_issue_date.hideError()
                til_installment_issue_date.tag = null
            } else if (et_issue_date.isFocused && state.issueDate.isNotEmpty()) {
                til_installment_issue_date.tagStringExtra(fragmentContext.getString(R.string.text_error_invalid_issue_date))
            }
        }
        // endregion


        //region Email
        if (state.isEmailValid) {
            til_customer_email.hideError()
            til_customer_email.tag = null
        } else if (et_customer_email.isFocused && state.email.isNotEmpty()) {
            til_customer_email.tagStringExtra(fragmentContext.getString(R.string.text_error_mail_invalid))
        }
        // endregion


        //region Mobile
        if (state.isPhoneValid) {
            til_customer_phone.hideError()
            til_customer_phone.tag = null
        } else if (et_customer_phone.isFocused && state.phone.isNotEmpty()) {
            til_customer_phone.tagStringExtra(fragmentContext.getString(R.string.text_error_phone_invalid))
        }
        // endregion
        btn_next.isEnabled = state.period.isNotEmpty() && state.isBankDetected() && state.isHolderNameValid && state.isIssueDateValid && state.isExpiryDateValid && state.isCvvValid && state.isEmailValid && state.isPhoneValid
    }

    /**
     * Declares the two cipher exceptions for callers on the Java side; nothing in the body catches
     * them.
     */
    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    override fun handleAction(action: ActionMarker, state: PaymentInstallmentViewState) {
        when (action) {
            is PaymentAction.BankFeesLoaded -> {
                // Builds the finish request from the state and the first bank fee; requireNotNull
                // throws IllegalArgumentException when the payment method or order response is
                // missing, and an empty fee list throws on index 0.
                val paymentRequest = PaymentRequest(
                    method = requireNotNull(state.paymentMethod),
                    preOrderResponse = requireNotNull(state.orderResponse),
                    bankFee = action.bankFees[0],
                    cardInfo = state.toCardInfo(),
                    contactInfo = CustomerContact.Builder()
                        .email(state.email).phone(state.phone).build(),
                    tokenizationInfo = WellarenPaymentSDK.getInstance().paymentOption.let { paymentOption ->
                        val paymentToken = WellarenPaymentSDK.getCoreComponent().tokenManager.loadToken(paymentOption.userId)
                        // The token stored for the payment option's user id goes into the
                        // tokenization info with that same user id.
                        TokenizationInfo.create(
                            paymentToken,
                            userId = paymentOption.userId
                        )
                    }
                )
                // The keyboard is hidden and focus cleared before moving on, so the focused field
                // does not keep the keyboard open over the next screen.
                hostActivity.run {
                    currentFocus?.let {
                        this@PaymentInstallmentFragment.hideKeyboard(it)
                        it.clearFocus()
                    }
                }
                navigator<PaymentNavigator>().showPaymentFinish(paymentRequest)
            }

            is PaymentAction.ErrorOccurred -> {
                showMessageDialog(throwable = action.throwable)
            }

            is PaymentAction.PeriodsLoaded -> {
                // Refilled in place so the list object the picker is given stays the same.
                periods.clear()
                periods.addAll(action.periods)
            }

            PaymentAction.Refresh -> {
                // Clears both the shown error and the staged tag of the expiry field.
                til_installment_expiry_date.hideError()
                til_installment_expiry_date.tag = null
            }

            // Cancel, Reset, BankCardChanged and BankCardNameChanged each show a card number error
            // and store the same text in the tag; with the tag set, render's tag == null checks
            // leave it in place.
            PaymentAction.Cancel -> {
                fragmentContext.getString(R.string.text_error_card_number_not_supported).run {
                    til_card_number.showError(this)
                    til_card_number.tag = this
                }
            }

            PaymentAction.Reset -> {
                fragmentContext.getString(R.string.text_error_card_number_incorrect).run {
                    til_card_number.showError(this)
                    til_card_number.tag = this
                }
            }

            is PaymentAction.BankCardChanged -> {
                fragmentContext.getString(R.string.text_installment_card_number_not_detect, action.cardNumber).run {
                    til_card_number.showError(this)
                    til_card_number.tag = this
                }
            }

            is PaymentAction.BankCardNameChanged -> {
                fragmentContext.getString(
                    R.string.text_error_card_number_banned,
                    action.bankName,
                    action.cardNumber
                ).run {
                    til_card_number.showError(this)
                    til_card_number.tag = this
                }
            }

            is PaymentAction.BankSelected -> {
                // BankSelected and BankDeselected show the min and max amount dialogs; here the
                // message is built with the bank code, unlike the grid click path, which uses the
                // bank name; a missing limit is formatted as 0.0.
                showMessageDialog(
                    throwable = InvalidMinAmountInstallment(
                        bankName = action.bank.bankName,
                        minAmount = action.bank.minAmount ?: 0.0,
                        message = getString(
                            R.string.text_installment_specific_bank_min_amount,
                            action.bank.bankCode,
                            CurrencyUtils.format(resources, action.bank.minAmount ?: 0.0)
                        )
                    )
                )
            }

            is PaymentAction.BankDeselected -> {
                showMessageDialog(
                    throwable = InvalidMaxAmountInstallment(
                        bankName = action.bank.bankName,
                        maxAmount = action.bank.maxAmount ?: 0.0,
                        message = getString(
                            R.string.text_installment_specific_bank_max_amount,
                            action.bank.bankCode,
                            CurrencyUtils.format(resources, action.bank.maxAmount ?: 0.0)
                        )
                    )
                )
            }

            PaymentAction.Submit -> {
                // Submit, Confirm, Back and Retry each report an expiry date problem through
                // expiryError with their own message pair.
                expiryError(state.expiryDate, R.string.text_error_invalid_expiry_date, R.string.text_payment_invalid_card_expiry_date)
            }

            PaymentAction.Confirm -> {
                expiryError(state.expiryDate, R.string.text_payment_installment_greater_than, R.string.text_payment_installment_greater_than)
            }

            PaymentAction.Back -> {
                expiryError(state.expiryDate, R.string.text_payment_installment_greater_than_or_equal, R.string.text_payment_installment_greater_than_or_equal)
            }

            PaymentAction.Retry -> {
                expiryError(state.expiryDate, R.string.text_error_expiry_date_less_than_present, R.string.text_error_expiry_date_less_than_present)
            }

            is PaymentAction.PageSelected -> {
                // A five character expiry date shows the error at once; a shorter non-empty one
                // only stages it in the tag, and an empty one gets the generic message.
                when (state.expiryDate.length) {
                    0 -> til_installment_expiry_date.tag = defaultMessage
                    5 -> {
                        fragmentContext.getString(
                            R.string.text_payment_installment_greater_than_specific_month,
                            action.page.toString()
                        ).run {
                            til_installment_expiry_date.tag = this
                            til_installment_expiry_date.showError(this)
                        }
                    }
                    else -> til_installment_expiry_date.tag =
                        fragmentContext.getString(
                            R.string.text_payment_installment_greater_than_specific_month,
                            action.page.toString()
                        )
                }

            }

            PaymentAction.Dismiss -> {
                // For issue date lengths 1 to 4 the message is only staged; at 5 or more it is
                // shown but the tag is left as it was. Close follows the same length rules with a
                // different message.
                when (state.issueDate.length) {
                    0 -> til_installment_issue_date.tag = defaultMessage
                    in 1..4 -> til_installment_issue_date.tag = fragmentContext.getString(
                        R.string.text_error_issue_date_greater_than_present
                    )
                    else -> {
                        til_installment_issue_date.showError(
                            fragmentContext.getString(
                                R.string.text_error_issue_date_greater_than_present
                            )
                        )
                    }
                }
            }

            PaymentAction.Close -> {
                when (state.issueDate.length) {
                    0 -> til_installment_issue_date.tag = defaultMessage
                    in 1..4 -> til_installment_issue_date.tag =
                        fragmentContext.getString(R.string.text_error_invalid_issue_date)
                    else -> {
                        til_installment_issue_date.showError(fragmentContext.getString(R.string.text_error_invalid_issue_date))
                    }
                }
            }

            // Clears the issue date error and tag, the counterpart of Dismiss and Close.
            PaymentAction.Verify -> {
                til_installment_issue_date.hideError()
                til_installment_issue_date.tag = null
            }

            PaymentAction.Ignore -> {
                // Only when an order response exists; the retry listener is given that response,
                // this fragment and the current state.
                state.orderResponse?.let {
                    showConfirmDialog(
                        hostActivity,
                        messageResId = R.string.text_error_card_not_support_internal,
                        positiveButtonTitle = R.string.py_text_ok,
                        positiveButtonListener = CardRetryListener(it, this, state)
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Same length rules as PageSelected: a five character date, for example "12/29", shows
     * specificRes at once; a partial one such as "1/2" only stages defaultRes in the tag; an empty
     * one gets the generic message.
     */
    private fun expiryError(expiryDate: String, defaultRes: Int, specificRes: Int) {
        when (expiryDate.length) {
            0 -> til_installment_expiry_date.tag = defaultMessage
            5 -> {
                fragmentContext.getString(specificRes)
                    .run {
                        til_installment_expiry_date.tag = this
                        til_installment_expiry_date.showError(this)
                    }
            }
            else -> til_installment_expiry_date.tag =
                fragmentContext.getString(defaultRes)
        }

    }

    /**
     * A fragment field, so it outlives the view; when the view is rebuilt, render finds rv_banks
     * without an adapter and attaches this same adapter again.
     */
    lateinit var bankAdapter: BankAdapter
    /**
     * Shows each card detail section only when the input fields list it, and the period section
     * whenever any field is listed. With a bank, the grid is hidden and the contact info shown;
     * with none, the grid returns, the contact info is hidden, and the name, issue date, expiry
     * and CVV entries are cleared with their errors hidden. Because the change streams filter on
     * focus, these clears reach the presenter only for the field that has focus.
     */
    fun showBankFee(inputFields: List<InputCardField>, bank: Bank?) {
        val inputFields = inputFields.map { it.inputField }

        layout_card_holder_name.visibility =
            if (inputFields.contains(InputField.CARD_HOLDER_NAME)) View.VISIBLE else View.GONE
        layout_issue_date.visibility =
            if (inputFields.contains(InputField.CARD_ISSUANCE_DATE)) View.VISIBLE else View.GONE
        layout_expiration_date.visibility =
            if (inputFields.contains(InputField.CARD_EXPIRATION_DATE)) View.VISIBLE else View.GONE
        layout_cvv.visibility =
            if (inputFields.contains(InputField.CARD_CVV)) View.VISIBLE else View.GONE
        layout_periods.visibility =
            if (inputFields.isEmpty()) View.GONE else View.VISIBLE
        if (bank != null) {
            layout_supported_bank_list.gone()
            layout_contact_info.visible()
        } else {
            layout_supported_bank_list.visible()
            layout_contact_info.gone()
            et_card_holder_name.text?.clear()
            til_card_holder_name.hideError()
            et_issue_date.text?.clear()
            til_installment_issue_date.hideError()
            et_expiration_date.text?.clear()
            til_installment_expiry_date.hideError()
            et_card_cvv.text?.clear()
            til_installment_cvv.hideError()
        }
    }


}
