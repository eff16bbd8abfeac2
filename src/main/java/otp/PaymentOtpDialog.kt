/*
 * Shows a non-cancelable OTP dialog set up from constructor arguments: title, message, hint, a
 * maximum length enforced by an input filter, and an input type. It serves as the OtpView for its
 * own OtpPresenter, feeding sampled text changes and debounced submit clicks into it. render
 * enables submit once the stored code reaches minLength. handleAction reacts to Submit by passing
 * the stored code on and then dismissing.
 */
package otp

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import app.core.mvi.ActionListener
import app.core.mvi.ActionMarker
import app.core.mvi.BaseMvpDialog
import app.core.mvi.Presenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import otp.mvi.OtpAction
import otp.mvi.OtpReducer
import otp.mvi.PaymentOtpViewState
import java.util.concurrent.TimeUnit
import vn.wellaren.core.ext.clicks
import vn.wellaren.core.ext.textChanges
import vn.wellaren.core.widget.WellarenButton
import vn.wellaren.core.widget.WellarenEditText
import vn.wellaren.core.widget.WellarenImageView
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paymentsdk.R

/**
 * Modal OTP prompt; the entered code reaches onSubmitListener only when the Submit action
 * arrives, never on the close button.
 */
class PaymentOtpDialog(context: Context,
                       private val title: String,
                       private val message: String,
                       private val hint: String,
                       private val minLength: Int,
                       private val maxLength: Int,
                       private val inputType: Int,
                       private val onSubmitListener: (String) -> Unit
) : BaseMvpDialog<OtpView, OtpPresenter>(context), OtpView, ActionListener<Any> {

    override fun getWidthScaleRatio() = 0.85F

    override fun getLayoutResId(): Int {
        return R.layout.dialog_payment_otp
    }

    override fun createPresenter(): OtpPresenter {
        return OtpPresenter(OtpReducer())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<WellarenTextView>(R.id.tv_title).setText(title)
        findViewById<WellarenTextView>(R.id.tv_otp_title).setText(message)
        findViewById<WellarenEditText>(R.id.et_otp).setHint(hint)
        // Assigning filters replaces any filters set in the layout; input past maxLength is cut
        // off, while minLength is applied separately in render.
        findViewById<WellarenEditText>(R.id.et_otp).filters = arrayOf(InputFilter.LengthFilter(maxLength))
        findViewById<WellarenEditText>(R.id.et_otp).inputType = inputType
        findViewById<WellarenImageView>(R.id.btn_close).setOnClickListener {
            dismiss()
        }
    }

    /**
     * debounce emits a click only after 150 ms with no further clicks, so a rapid double tap
     * yields one Submit; it emits on RxJava's computation scheduler, hence observeOn main.
     */
    override fun observeSubmitClicks(): Observable<Boolean> =
            findViewById<WellarenButton>(R.id.btn_submit).clicks()
                    .debounce(150L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Changes made while the field lacks focus are dropped. sample then emits the latest text once
     * per 150 ms window, so typing 1234 quickly reaches the store as a single 1234 instead of four
     * values.
     */
    override fun observeOtpChanges(): Observable<String> =
            findViewById<WellarenEditText>(R.id.et_otp).textChanges()
                    .filter { findViewById<WellarenEditText>(R.id.et_otp).isFocused }
                    .sample(150L, TimeUnit.MILLISECONDS)

    override fun render(state: PaymentOtpViewState) {
        // Example: with minLength 6, the text 12345 keeps submit disabled, and the sixth digit
        // enables it; the empty start state disables it unless minLength is 0.
        findViewById<WellarenButton>(R.id.btn_submit).isEnabled = state.otpCode.length >= minLength
    }

    /**
     * The cast assumes the state comes from OtpPresenter's store; action types other than Submit
     * are ignored.
     */
    override fun handleAction(action: ActionMarker, state: Any) {
        state as PaymentOtpViewState
        when (action) {
            is OtpAction.Submit -> {
                // The code handed over is otpCode from the state, not text read directly from the
                // EditText.
                onSubmitListener(state.otpCode)
                dismiss()
            }
            else -> {
            }
        }
    }
}
