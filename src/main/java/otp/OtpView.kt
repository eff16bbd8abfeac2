/*
 * Contract between the OTP presenter and its dialog: text and submit-click streams go in, and view
 * states come back to render.
 */
package otp

import app.core.mvi.BaseView
import io.reactivex.Observable
import otp.mvi.PaymentOtpViewState

interface OtpView : BaseView {

    fun observeOtpChanges(): Observable<String>

    fun render(state: PaymentOtpViewState)

    fun observeSubmitClicks(): Observable<Boolean>
}
