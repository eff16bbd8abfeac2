/*
 * Collects a customer's phone and email before a payment is finished. The fragment is an MVI view:
 * it exposes streams of the argument data, phone text, email text and submit clicks, and gets back
 * whole states through render and one-off actions through handleAction. A validation action sets
 * or clears the error on the matching input layout and keeps the message in that layout's tag, and
 * ErrorOnFocusListener shows that stored message again when the field loses focus. When fees load,
 * it builds a Finish request from the state and opens the finish screen.
 */
package app.payment.customerinfo

import android.os.Bundle
import android.view.View
import app.core.mvi.ActionListener
import app.core.mvi.ActionMarker
import app.core.mvi.BaseFragment
import app.core.mvi.Presenter
import app.navigation.PaymentNavigator
import app.payment.customerinfo.state.CustomerInfoAction
import app.payment.customerinfo.state.CustomerInfoModel
import app.payment.customerinfo.state.CustomerInfoViewState
import app.payment.flow.CustomerInfo
import app.payment.flow.Finish
import app.transfer.di.hideKeyboard
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_customer_info.*
import vn.wellaren.core.ext.clicks
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.hideError
import vn.wellaren.core.ext.showError
import vn.wellaren.core.ext.textChanges
import vn.wellaren.core.service.ProgressService
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R

class CustomerInfoFragment : BaseFragment<CustomerInfoView, CustomerInfoPresenterImpl>(), CustomerInfoView, ActionListener<Any> {

    companion object {}

    override fun dataChanges(): Observable<CustomerInfo> {
        // listOfNotNull gives one CustomerInfo when the argument is present; otherwise the stream
        // completes without emitting anything.
        return Observable.fromIterable(listOfNotNull(arguments?.getParcelable<CustomerInfo>("py_payment_process_customer_info")))
    }

    override fun getLayoutResId() = R.layout.fragment_customer_info

    override val titleResId = R.string.text_customer_info_title

    /**
     * Each presenter gets a fresh model, a progress service bound to the host activity, the SDK's
     * payment repository wrapped in RepoHolder, and the SDK payment option.
     */
    override fun createPresenter() = CustomerInfoPresenterImpl(CustomerInfoModel(),
            ProgressService(hostActivity), RepoHolder(WellarenPaymentSDK.getCoreComponent().paymentRepository), WellarenPaymentSDK.getInstance().paymentOption)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fills in from the SDK payment option only when the field is blank, so any text already
        // there is kept; whitespace-only text counts as blank.
        if (et_customer_phone.text.toString().trim().isEmpty()) {
            et_customer_phone.setText(WellarenPaymentSDK.getInstance().paymentOption.customerPhone.trim())
        }
        if (et_customer_email.text.toString().trim().isEmpty()) {
            et_customer_email.setText(WellarenPaymentSDK.getInstance().paymentOption.customerEmail.trim())
        }
        // Adds the error listener only where no focus listener is set yet, so an existing one is
        // not replaced.
        inputLayouts()
                .filter { it.editText?.onFocusChangeListener == null }
                .forEach {
                    it.editText?.onFocusChangeListener = ErrorOnFocusListener(it)
                }
        line.gone()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * newState must be a CustomerInfoViewState, or the cast throws ClassCastException.
     */
    override fun handleAction(action: ActionMarker, newState: Any) {
        val state = newState as CustomerInfoViewState
        when (action) {
            is CustomerInfoAction.FeesLoadedAction -> {

                // The customer info is read from the same argument key as dataChanges; with
                // no argument, the fees are ignored and nothing navigates.
                val customerInfo = arguments?.getParcelable<CustomerInfo>("py_payment_process_customer_info")

                customerInfo?.let {
                    // requireNotNull throws IllegalArgumentException if the order response, card
                    // info or tokenization info is missing. Only the first fee is used, so the
                    // list needs at least one entry.
                    val request = Finish(it.method,
                            requireNotNull(state.orderResponse), action.bankFees[0], requireNotNull(state.cardInfo), state.customerContact, requireNotNull(state.tokenizationInfo))
                    // The focused view is used to hide the keyboard and then loses focus before
                    // the next screen opens.
                    val focusedView = hostActivity.currentFocus
                    if (focusedView != null) {
                        hideKeyboard(focusedView)
                        focusedView.clearFocus()
                    }
                    navigator<PaymentNavigator>().showPaymentFinish(request)
                }
            }
            is CustomerInfoAction.ErrorAction -> showMessageDialog(throwable = action.throwable)
            is CustomerInfoAction.PhoneValidAction -> {
                // A valid phone clears both the shown error and the tag, so ErrorOnFocusListener
                // has no message to show again.
                if (action.flag) {
                    til_customer_phone.hideError()
                    til_customer_phone.tag = null
                } else {
                    // A non-empty phone gets the invalid-number message and an empty one gets the
                    // required-field message; both are also kept in the tag.
                    if (state.phone.isNotEmpty()) {
                        val errorMessage = fragmentContext.getString(R.string.text_error_phone_invalid)
                        til_customer_phone.tag = errorMessage
                        til_customer_phone.showError(errorMessage)
                    } else {
                        val errorMessage = fragmentContext.getString(R.string.text_error_please_input_field)
                        til_customer_phone.tag = errorMessage
                        til_customer_phone.showError(errorMessage)
                    }
                }
            }
            is CustomerInfoAction.EmailValidAction -> {
                if (action.validity) {
                    til_customer_email.hideError()
                    til_customer_email.tag = null
                } else {
                    // An invalid email shows a message only when it is non-empty, because the
                    // email is optional, as render also treats it.
                    if (state.email.isNotEmpty()) {
                        val errorMessage = fragmentContext.getString(R.string.text_error_mail_invalid)
                        til_customer_email.tag = errorMessage
                        til_customer_email.showError(errorMessage)
                    }
                }
            }
        }
    }

    /**
     * With no order response yet, the amount shows as a formatted 0.0.
     */
    override fun render(state: CustomerInfoViewState) {
        val preOrder = state.orderResponse
        tv_estimated_amount
                .text = CurrencyUtils.format(resources, preOrder?.cashAmount ?: 0.0)

        // The email is optional: only a non-empty email has to be valid
        btn_next.isEnabled = if (state.email.isEmpty()) state.isPhoneValid else
            state.isEmailValid && state.isPhoneValid
    }

    /**
     * debounce emits only after 250 ms with no further click, so a burst of taps gives one delayed
     * event.
     */
    override fun submitClicks(): Observable<Boolean> {
        return btn_next.clicks().debounce(250, TimeUnit.MILLISECONDS)
    }

    /**
     * Emits only while the field has focus, so the prefill from onViewCreated is not sent twice.
     * sample passes on the latest text at most once per 150 ms, and startWith sends the current
     * trimmed text first, so a prefilled phone is checked at once.
     */
    override fun phoneChanges(): Observable<String> {
        return et_customer_phone.textChanges()
                .filter { et_customer_phone.isFocused }
                .sample(150, TimeUnit.MILLISECONDS)
                .startWith(et_customer_phone.text.toString().trim())
    }

    /**
     * Same pipeline as phoneChanges, applied to the email field.
     */
    override fun emailChanges(): Observable<String> {
        return et_customer_email.textChanges()
                .filter { et_customer_email.isFocused }
                .sample(150, TimeUnit.MILLISECONDS)
                .startWith(et_customer_email.text.toString().trim())
    }


    /**
     * These are the layouts that get an ErrorOnFocusListener in onViewCreated.
     */
    fun inputLayouts() = listOf<TextInputLayout>(
            til_customer_phone,
            til_customer_email
    )

    /**
     * When the field loses focus, shows the message kept in the layout's tag again; if the tag
     * holds no String, null is passed to showError.
     */
    internal class ErrorOnFocusListener(private val layout: TextInputLayout) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (!hasFocus) {
                val errorMessage = layout.tag as? String
                layout.showError(errorMessage)
            }
        }
    }
}
