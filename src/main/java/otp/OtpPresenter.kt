/*
 * Drives the OTP dialog. It creates a store from the given reducer, starting at the empty state.
 * On bind it turns text changes into OtpChanged and submit clicks into Submit, delivers both on
 * the main thread, and passes each resulting state to the view's render.
 */
package otp

import app.core.mvi.BasePresenter
import app.core.mvi.Store
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import otp.mvi.OtpAction
import otp.mvi.OtpReducer
import otp.mvi.PaymentOtpViewState

class OtpPresenter(reducer: OtpReducer) : BasePresenter<OtpView, PaymentOtpViewState, OtpAction>() {

    init {
        Store.factory
                .create(reducer, PaymentOtpViewState.empty)
                .also {
                    store = it
                }
    }

    /**
     * Passes the raw text through, empty strings included, so clearing the field also resets
     * otpCode to empty.
     */
    object OtpTextMapper : Function<String, OtpAction> {
        override fun apply(it: String) = OtpAction.OtpChanged(it)
    }

    object SubmitClickMapper : Function<Boolean, OtpAction> {
        /**
         * The Boolean from the click is ignored; every click becomes Submit.
         */
        override fun apply(it: Boolean) = OtpAction.Submit
    }

    override fun bind(view: OtpView) {
        super.bind(view)
        bindActions(
                listOf(
                        view.observeOtpChanges()
                                .map(OtpTextMapper)
                                .observeOn(AndroidSchedulers.mainThread()),
                        view.observeSubmitClicks()
                                .map(SubmitClickMapper)
                                .observeOn(AndroidSchedulers.mainThread())
                )
        ) {
            // Rendering checks the submit button's enabled state again against the latest OTP
            // length.
            view.render(it)
        }
    }
}
