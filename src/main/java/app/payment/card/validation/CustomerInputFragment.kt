/*
 * Runs the card and contact entry screen of a payment flow. It exposes each form field as an
 * RxJava stream for the presenter, and reacts to the PaymentCard states and one-off actions the
 * presenter sends back. Error messages pass through each TextInputLayout's tag: render and
 * handleAction store the pending message there, and some branches also show it at once. The focus
 * listener installed in onViewCreated shows the tag when its field loses focus; a null tag means
 * the field is valid. applyCardFields switches the domestic, international, bank list and contact
 * sections according to the bank's input fields, and it is called both from render and from the
 * BankSelected action.
 */
package app.payment.card.validation

import android.os.Bundle
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import kotlinx.android.synthetic.main.fragment_customer_input.*
import app.card.state.PaymentAction
import app.card.state.PaymentCard
import app.card.state.PaymentCard.CreditCard
import app.card.state.PaymentCard.DomesticCard
import app.core.mvi.ActionListener
import app.core.mvi.ActionMarker
import app.core.mvi.BaseFragment
import app.core.mvi.Presenter
import app.navigation.PaymentNavigator
import app.payment.flow.InputPaymentInfo as PaymentInfo
import app.payment.flow.Finish as PaymentRequest
import app.payment.method.holder.BankAdapter
import app.payment.util.GridSpacingDecoration
import app.transfer.di.hideKeyboard
import vn.wellaren.core.ext.checkChanges
import vn.wellaren.core.ext.clicks
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.hideError
import vn.wellaren.core.ext.showError
import vn.wellaren.core.ext.textChanges
import vn.wellaren.core.ext.textIfEmpty
import vn.wellaren.core.ext.visible
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.CustomerContact
import vn.wellaren.paymentsdk.data.model.InputCardField
import vn.wellaren.paymentsdk.data.model.InputField
import vn.wellaren.paymentsdk.data.model.TokenizationInfo

/**
 * Implements CardFormView so the presenter can pull input streams and push render states, and
 * ActionListener<PaymentCard> so actions arrive in handleAction together with the state they
 * belong to.
 */
class CustomerInputFragment : BaseFragment<CardFormView, CardFormPresenter>(), CardFormView, ActionListener<PaymentCard> {

    /**
     * Generic "please input" message used as the tag of empty fields; it is lateinit and set in
     * onViewCreated, so any handler that reads it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var defaultMessage: String

    /**
     * Built on first access, which is the first createPresenter call; the component gets this
     * fragment and the SDK's core component, and its own lazy cardFormPresenter yields the
     * presenter.
     */
    private val presenter = lazy {
        CardInputComponent(this, WellarenPaymentSDK.getCoreComponent())
    }
    /**
     * Created by render the first time a non-empty bank list arrives, and reset to null in
     * onDestroyView so a recreated view gets a fresh adapter.
     */
    private var adapter: BankAdapter? = null
    /**
     * A single decoration for a four-column grid that outlives the view; onDestroyView detaches it
     * from the old list before render attaches it to the new one.
     */
    private val itemDecoration: Lazy<GridSpacingDecoration> = lazy {
        GridSpacingDecoration(
            4,
            resources.getDimensionPixelSize(R.dimen.py_bankItemSpacing),
            false,
            false
        )
    }

    override fun createPresenter() = presenter.value.cardFormPresenter.value

    /**
     * Detaches the decoration and adapter and drops the adapter reference, so the first render
     * after a new view is created builds and attaches both again.
     */
    override fun onDestroyView() {
        rv_banks.removeItemDecoration(itemDecoration.value)
        rv_banks.adapter = null
        adapter = null
        super.onDestroyView()
    }

    /**
     * Every field stream follows this pattern. The focus filter drops text changes made while the
     * field is unfocused, and sample emits at most the latest value of each 150 ms window.
     * startWith first delivers the field's current trimmed text, so the presenter starts from what
     * is already shown.
     */
    override fun customerPhoneChanges(): Observable<String> {
        return et_customer_phone.textChanges()
            .filter { et_customer_phone.isFocused }
            .sample(150, TimeUnit.MILLISECONDS)
            .startWith(et_customer_phone.text.toString().trim())
    }

    override fun customerEmailChanges(): Observable<String> {
        return et_customer_email.textChanges()
            .filter { et_customer_email.isFocused }
            .sample(150, TimeUnit.MILLISECONDS)
            .startWith(et_customer_email.text.toString().trim())
    }

    /**
     * Unlike the other text streams there is no startWith, so the presenter sees a card number
     * only after the user types into the focused field.
     */
    override fun cardNumberChanges(): Observable<String> {
        return et_card_number.textChanges()
            .filter { et_card_number.isFocused }
            .sample(150, TimeUnit.MILLISECONDS)
    }

    override fun cardHolderNameChanges(): Observable<String> {
        return et_card_holder_name.textChanges()
            .filter { et_card_holder_name.isFocused }
            .sample(150, TimeUnit.MILLISECONDS)
            .startWith(et_card_holder_name.text.toString().trim())
    }

    override fun issueDateChanges(): Observable<String> {
        return et_issue_date.textChanges()
            .filter { et_issue_date.isFocused }
            .sample(150, TimeUnit.MILLISECONDS)
            .startWith(et_issue_date.text.toString().trim())
    }

    override fun expirationDateChanges(): Observable<String> {
        return et_expiration_date.textChanges()
            .filter { et_expiration_date.isFocused }
            .sample(150, TimeUnit.MILLISECONDS)
            .startWith(et_expiration_date.text.toString().trim())
    }

    override fun cvvChanges(): Observable<String> {
        return et_credit_cvv.textChanges()
            .filter { et_credit_cvv.isFocused }
            .sample(150, TimeUnit.MILLISECONDS)
            .startWith(et_credit_cvv.text.toString().trim())
    }

    override fun expiryDateChanges(): Observable<String> {
        return et_credit_expiry_date.textChanges()
            .filter { et_credit_expiry_date.isFocused }
            .sample(150, TimeUnit.MILLISECONDS)
            .startWith(et_credit_expiry_date.text.toString().trim())
    }

    /**
     * debounce emits the checked state only after 250 ms without another toggle, so quick repeated
     * toggles produce a single, final value.
     */
    override fun saveCardChanges(): Observable<Boolean> {
        return cb_save_card.checkChanges()
            .debounce(250, TimeUnit.MILLISECONDS)
    }

    /**
     * A burst of taps spaced less than 250 ms apart yields one emission, sent 250 ms after the
     * last tap.
     */
    override fun nextClicks(): Observable<Boolean> {
        return btn_next.clicks()
            .debounce(250, TimeUnit.MILLISECONDS)
    }

    /**
     * Emits once the payment info parcelable stored in the fragment arguments under this key.
     */
    override fun paymentInfoStream(): Observable<PaymentInfo> {
        val data = arguments?.getParcelable<PaymentInfo>("py_payment_process_payment_info")
        return Observable.just(data)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_customer_input

    override val titleResId: Int = R.string.text_domestic_card_input_title

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // After the base setup, phone and email are prefilled from the SDK payment options only
        // when they are empty, so text restored with the view is kept.
        super.onViewCreated(view, savedInstanceState)
        // Set phone number, email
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
        // Focus on card number field
        til_card_number.requestFocus()
        // Text input fields error
        defaultMessage = fragmentContext.getString(R.string.text_error_please_input_field)
        // Every layout starts with the generic message as its tag, so leaving a field empty shows
        // that message on blur until a validation action or render replaces or clears the tag.
        for (editText in textInputLayouts()) {
            editText.tag = defaultMessage
            // An existing focus listener is left in place. Otherwise the added one shows the tag's
            // text whenever focus leaves, passing null when the tag is null or not a String.
            if (editText.editText?.onFocusChangeListener == null) {
                editText.editText?.setOnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus) {
                        editText.showError(editText.tag as? String)
                    }
                }
            }
        }
    }

    @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
    override fun handleAction(
        action: ActionMarker,
        state: PaymentCard
    ) {
        // Most validation branches only write the message into the field's tag, so it appears on
        // blur. Branches that call showError display it immediately; any action type not listed is
        // ignored.
        when (action) {
            is PaymentAction.ShowImage -> {
                iv_bank_logo.setImageBitmap(action.image)
            }

            is PaymentAction.BankSelected -> {
                applyCardFields(state, action.inputFields, action.bank != null)
            }

            is PaymentAction.FeesLoaded -> {
                // Hides the keyboard and clears focus before navigating; clearing focus also
                // triggers the blur listener of that field, which shows its tag.
                hostActivity.currentFocus?.let { view ->
                    hideKeyboard(view)
                    view.clearFocus()
                }
                val navigator = navigator<PaymentNavigator>()
                // requireNotNull throws IllegalArgumentException when the state has no wrapper or
                // the wrapper lacks a method or pre-order response.
                val method = requireNotNull(state.wrapper?.method)
                val preOrder = requireNotNull(state.wrapper?.preOrderResponse)
                val paymentOption = WellarenPaymentSDK.getInstance().paymentOption
                val userId = paymentOption.userId
                // The finish request uses the first bank fee, so an empty bankFees list makes
                // first() throw NoSuchElementException. The tokenization info wraps the token the
                // core token manager loads for the current user id.
                navigator.showPaymentFinish(
                    PaymentRequest(
                        method,
                        preOrder,
                        action.bankFees.first(),
                        state.buildCardInfo(),
                        CustomerContact.Builder()
                            .email(state.email)
                            .phone(state.phone)
                            .build(),
                        TokenizationInfo.create(
                            WellarenPaymentSDK.getCoreComponent().tokenManager
                                .loadToken(paymentOption.userId),
                            userId = userId
                        )
                    )
                )
            }

            is PaymentAction.Failed -> {
                showMessageDialog(throwable = action.error)
            }

            PaymentAction.Dismiss -> {
                // Spaces are stripped before counting, so "1234 56" counts as 6 digits and the
                // not-supported message is shown at once. A number of 1 to 5 digits leaves the tag
                // as it was.
                val cardNumber = et_card_number.text.toString().replace("\\s".toRegex(), "")
                when {
                    cardNumber.isEmpty() -> {
                        til_card_number.tag = defaultMessage
                    }

                    cardNumber.length >= 6 -> {
                        val message =
                            fragmentContext.getString(R.string.text_error_card_number_not_supported)
                        til_card_number.tag = message
                        til_card_number.showError(message)
                    }
                }
            }

            PaymentAction.Reset -> {
                val cardNumber = et_card_number.text.toString().replace("\\s".toRegex(), "")
                when {
                    cardNumber.isEmpty() -> {
                        til_card_number.tag = defaultMessage
                    }

                    // Only a number of exactly 16 or 19 digits after stripping gets the incorrect
                    // message; any other non-empty length keeps the current tag.
                    cardNumber.length == 16 || cardNumber.length == 19 -> {
                        val message =
                            fragmentContext.getString(R.string.text_error_card_number_incorrect)
                        til_card_number.tag = message
                        til_card_number.showError(message)
                    }
                }
            }

            is PaymentAction.BankCardEntered -> {
                val cardNumber = et_card_number.text.toString().replace("\\s".toRegex(), "")
                when {
                    cardNumber.isEmpty() -> {
                        til_card_number.tag = defaultMessage
                    }

                    cardNumber.length >= 6 -> {
                        // Domestic cards format the bank code and the entered number into the
                        // message, and international cards only the number. Used as an expression
                        // without else, this when compiles only because these two types cover
                        // every PaymentCard.
                        val message = when (state) {
                            is DomesticCard -> fragmentContext.getString(
                                R.string.text_error_card_number_domestic_not_detect,
                                action.bankCode,
                                action.cardNumber
                            )

                            is CreditCard -> fragmentContext.getString(
                                R.string.text_error_card_number_international_not_detect,
                                action.cardNumber
                            )
                        }
                        til_card_number.tag = message
                        til_card_number.showError(message)
                    }
                }
            }

            is PaymentAction.CardEntered -> {
                val cardNumber = et_card_number.text.toString().replace("\\s".toRegex(), "")
                when {
                    cardNumber.isEmpty() -> {
                        til_card_number.tag = defaultMessage
                    }

                    // This branch catches every non-empty number, so any CardEntered action while
                    // digits are typed shows the domestic-incorrect message.
                    cardNumber.isNotEmpty() -> {
                        val message = fragmentContext.getString(
                            R.string.text_error_card_number_domestic_incorrect,
                            action.cardNumber
                        )
                        til_card_number.tag = message
                        til_card_number.showError(message)
                    }
                }
            }

            is PaymentAction.NameValidated -> when {
                action.isValid -> {
                    til_card_holder_name.hideError()
                    til_card_holder_name.tag = null
                }

                // An invalid, non-empty name only stores its message in the tag, so it appears
                // when the field loses focus rather than while typing.
                state.holderName.length != 0 -> {
                    val message =
                        fragmentContext.getString(R.string.text_error_card_holder_name_invalid)
                    til_card_holder_name.tag = message
                }

                else -> {
                    til_card_holder_name.tag = defaultMessage
                }
            }

            is PaymentAction.IssueDateValidated -> when {
                action.isValid -> {
                    til_issue_date.hideError()
                    til_issue_date.tag = null
                }

                // A message of -1 on an invalid result matches no branch, so the tag and any
                // visible error stay as they were.
                action.message != -1 -> {
                    val issueDate = (state as? DomesticCard)?.issueDate.orEmpty()
                    when {
                        issueDate.isEmpty() -> {
                            til_issue_date.tag = defaultMessage
                        }

                        // Up to 4 characters counts as incomplete and gets the generic
                        // invalid-date tag without showing it. A 7-character entry instead shows
                        // the string resource carried by the action at once.
                        issueDate.length in 1..4 -> {
                            til_issue_date.tag = fragmentContext
                                .getString(R.string.text_error_invalid_issue_date)
                        }

                        else -> {
                            val message = fragmentContext.getString(action.message)
                            til_issue_date.tag = message
                            til_issue_date.showError(message)
                        }
                    }
                }
            }

            is PaymentAction.ExpiryDateValidated -> when (state) {
                is DomesticCard -> {
                    when {
                        action.isValid -> {
                            til_expiration_date.hideError()
                            til_expiration_date.tag = null
                        }

                        // Same rules as the issue date, applied to the domestic expiration layout:
                        // -1 changes nothing, empty gets the generic tag, 1 to 4 characters a
                        // silent tag, and anything longer an immediate error.
                        action.message == -1 -> Unit

                        else -> {
                            val expiryDate = state.expiryDate
                            when {
                                expiryDate.isEmpty() -> {
                                    til_expiration_date.tag = defaultMessage
                                }

                                expiryDate.length in 1..4 -> {
                                    til_expiration_date.tag =
                                        fragmentContext.getString(R.string.text_error_invalid_expiry_date)
                                }

                                else -> {
                                    val message = fragmentContext.getString(action.message)
                                    til_expiration_date.tag = message
                                    til_expiration_date.showError(message)
                                }
                            }
                        }
                    }
                }

                is CreditCard -> when {
                    action.isValid -> {
                        til_credit_expiry_date.hideError()
                        til_credit_expiry_date.tag = null
                    }

                    // International cards apply the same -1, empty and 1-to-4-character rules to
                    // their own expiry layout.
                    action.message == -1 -> Unit

                    else -> {
                        val expiryDate = state.expiryDate
                        when {
                            expiryDate.isEmpty() -> {
                                til_credit_expiry_date.tag = defaultMessage
                            }

                            expiryDate.length in 1..4 -> {
                                til_credit_expiry_date.tag = fragmentContext
                                    .getString(R.string.text_error_invalid_expiry_date)
                            }

                            else -> {
                                val message = fragmentContext.getString(action.message)
                                til_credit_expiry_date.tag = message
                                til_credit_expiry_date.showError(message)
                            }
                        }
                    }
                }
            }

            is PaymentAction.CvvValidated -> when {
                // An invalid CVV that is non-empty only stores the CVV message. An empty CVV, or a
                // state that is not a CreditCard, falls back to the generic message.
                action.isValid -> {
                    til_credit_cvv.hideError()
                    til_credit_cvv.tag = null
                }

                (state as? CreditCard)?.cvv.orEmpty().isNotEmpty() -> {
                    val message =
                        fragmentContext.getString(R.string.text_error_cvv_invalid)
                    til_credit_cvv.tag = message
                }

                else -> {
                    til_credit_cvv.tag = defaultMessage
                }
            }

            is PaymentAction.PhoneValidated -> when {
                action.isValid -> {
                    til_customer_phone.hideError()
                    til_customer_phone.tag = null
                }

                // Unlike the name and CVV cases, an invalid non-empty phone number shows its
                // message immediately.
                state.phone.isEmpty() -> {
                    til_customer_phone.tag = defaultMessage
                }

                else -> {
                    val message =
                        fragmentContext.getString(R.string.text_error_phone_invalid)
                    til_customer_phone.tag = message
                    til_customer_phone.showError(message)
                }
            }

            is PaymentAction.EmailValidated -> when {
                action.isValid -> {
                    til_customer_email.hideError()
                    til_customer_email.tag = null
                }

                // If the email is empty and not valid, nothing changes, so the tag keeps its last
                // value.
                state.email.isNotEmpty() -> {
                    val message =
                        fragmentContext.getString(R.string.text_error_mail_invalid)
                    til_customer_email.tag = message
                    til_customer_email.showError(message)
                }
            }

            is PaymentAction.Selected -> state.wrapper?.let { wrapper ->
                with(hostActivity) {
                    // After the user confirms the dialog, the navigator opens a browser payment
                    // for the selected bank. Nothing happens without a wrapper, and a missing
                    // selected bank is passed as an empty bank code.
                    showConfirmDialog(
                        this,
                        messageResId = R.string.text_error_card_not_support_internal,
                        positiveButtonTitle = R.string.py_text_ok
                    ) {
                        val navigator = navigator<PaymentNavigator>()
                        navigator.openBrowserPayment(
                            wrapper.method,
                            wrapper.preOrderResponse,
                            state.selectedBank?.bankCode.orEmpty(),
                            false,
                            true
                        )
                    }
                }
            }

            else -> Unit
        }
    }

    /**
     * Lists all eight layouts, domestic and international alike, whether or not they are visible;
     * onViewCreated seeds the tag and focus listener of each one.
     */
    fun textInputLayouts(): List<TextInputLayout> {
        return listOf(
            til_card_number,
            til_card_holder_name,
            til_customer_phone,
            til_customer_email,
            til_issue_date,
            til_expiration_date,
            til_credit_cvv,
            til_credit_expiry_date
        )
    }

    /**
     * Nothing happens until the state carries a wrapper. Card-number tags set here are not shown
     * directly and wait for the blur listener; the button, checkbox and layouts update on every
     * call.
     */
    override fun render(state: PaymentCard) {
        state.wrapper?.let { wrapper ->
            tv_estimated_amount.textIfEmpty(
                CurrencyUtils.format(
                    resources,
                    wrapper.preOrderResponse.cashAmount
                )
            )
            when {
                state.banks.isNotEmpty() -> {
                    // The adapter is built once per view, so later bank lists do not replace the
                    // one shown. Card fields are applied in this branch only on that first pass,
                    // while a state without banks reapplies them on every render.
                    if (adapter == null) {
                        adapter = BankAdapter(
                            4,
                            false,
                            state.banks.toMutableList()
                        )
                        rv_banks.addItemDecoration(itemDecoration.value)
                        rv_banks.adapter = adapter
                        layout_supported_bank_list.visible()

                        if (state.inputFields.isNotEmpty()) {
                            applyCardFields(state, state.inputFields, true)
                        }
                    }
                }

                state.inputFields.isNotEmpty() -> applyCardFields(state, state.inputFields, true)
            }
            // Restores the last bank logo only when the image view is empty, so a logo set by
            // ShowImage is not replaced.
            state.selectedBank?.let {
                if (iv_bank_logo.drawable == null) {
                    iv_bank_logo.setImageBitmap(state.lastSelectedBankLogo)
                }
            }

            // While the card number has focus, the error and tag are cleared as soon as the number
            // either matches a bank identification or passes the validity check.
            if (et_card_number.isFocused) {
                when {
                    state.matchesBankIdentification()
                    || (state.matchesBankIdentification() && state.isCardNumberLengthValid() && state.isCardNumberValid())
                    || state.isCardNumberValid() -> {
                        til_card_number.hideError()
                        til_card_number.tag = null
                    }
                }
            }

            when {
                (state.matchesBankIdentification()
                && state.isCardNumberLengthValid()
                && state.isCardNumberValid()).not()
                && state.cardNumber.isNotEmpty() -> {
                    // Runs for a non-empty number that fails at least one check. A bad length
                    // always overwrites the tag. The not-supported and incorrect messages are set
                    // only when the tag is null, so a message already placed by handleAction or an
                    // earlier render is kept.
                    when {
                        state.cardNumber.isEmpty() -> {
                            til_card_number.tag = defaultMessage
                        }

                        state.isCardNumberLengthValid().not() -> {
                            til_card_number.tag = fragmentContext
                                .getString(R.string.text_error_card_number_invalid)
                        }

                        state.matchesBankIdentification().not() && til_card_number.tag == null -> {
                            til_card_number.tag = fragmentContext
                                .getString(R.string.text_error_card_number_not_supported)
                        }

                        state.isCardNumberValid().not() && til_card_number.tag == null -> {
                            til_card_number.tag = fragmentContext
                                .getString(R.string.text_error_card_number_incorrect)
                        }
                    }
                }
            }

            // The save-card box appears only when a token can be used and the bank list is not on
            // screen; isShown is also false when any ancestor is hidden.
            if (state.canUseToken()) {
                if (layout_supported_bank_list.isShown.not()) {
                    cb_save_card.visible()
                } else {
                    cb_save_card.gone()
                }
            } else {
                cb_save_card.gone()
            }

            // Next is enabled only when the whole state is valid and the card number matches a
            // bank, has a valid length and passes the validity check.
            btn_next.isEnabled =
                (state.isStateValid
                    && state.matchesBankIdentification()
                    && state.isCardNumberLengthValid()
                    && state.isCardNumberValid())
        }
    }

    /**
     * Sets field visibility from the bank's input field list. When isInternal is true it shows the
     * contact section and hides the bank list; when false it does the reverse and empties every
     * card field.
     */
    private fun applyCardFields(
        state: PaymentCard,
        bankInputFields: List<InputCardField>,
        isInternal: Boolean
    ) {
        val inputFields = bankInputFields.map { it.inputField }
        layout_card_holder_name.run {
            visibility = if (inputFields.contains(InputField.CARD_HOLDER_NAME)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // The hint names a card number length only when the bank has exactly one card setting;
        // with several or none, the hint stays as it was.
        state.selectedBank?.cardSettings?.run {
            if (this.size == 1) {
                val cardNumberLength = first().cardNumberLength
                et_card_number.hint = getString(R.string.text_hint_card_number, cardNumberLength)
            }
        }

        if (state is DomesticCard) {
            layout_domestic_card.visible()
            layout_international_card.gone()

            layout_issue_date.run {
                visibility = if (inputFields.contains(InputField.CARD_ISSUANCE_DATE)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            layout_expiry_date.run {
                visibility = if (inputFields.contains(InputField.CARD_EXPIRATION_DATE)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            // The "optional" label is shown only when the expiration field is listed and not
            // required; an unlisted field hides it too.
            bankInputFields.firstOrNull { it.inputField == InputField.CARD_EXPIRATION_DATE }.let { field ->
                tv_expiry_optional.run {
                    visibility =
                        if (field != null && field.isRequired.not()) View.VISIBLE
                        else View.GONE
                }
            }
        } else if (state is CreditCard) {
            // Credit cards use the international layout, where only the expiration date and CVV
            // are toggled from the list.
            layout_international_card.visible()
            layout_domestic_card.gone()

            layout_credit_expiry_date.run {
                visibility = if (inputFields.contains(InputField.CARD_EXPIRATION_DATE)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            layout_credit_cvv.run {
                visibility = if (inputFields.contains(InputField.CARD_CVV)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }

        if (isInternal) {
            layout_supported_bank_list.gone()
            layout_contact_info.visible()
        } else {
            layout_supported_bank_list.visible()
            layout_contact_info.gone()

            // Each card field is emptied and its visible error hidden; the tags themselves are
            // left unchanged here.
            et_card_holder_name.text?.clear()
            til_card_holder_name.hideError()

            et_issue_date.text?.clear()
            til_issue_date.hideError()

            et_expiration_date.text?.clear()
            til_expiration_date.hideError()

            et_credit_expiry_date.text?.clear()
            til_credit_expiry_date.hideError()

            et_credit_cvv.text?.clear()
            til_credit_cvv.hideError()
        }
    }

    companion object
}
