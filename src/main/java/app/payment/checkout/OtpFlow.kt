/*
 * Builds the validation enrollment for a user-entered OTP from the stored Finish request, passing
 * a fixed authentication type code and showing progress while the Single runs.
 */
package app.payment.checkout

import payment.confirm.PaymentAction
import payment.confirm.PaymentConfirmViewState
import io.reactivex.Single
import io.reactivex.functions.Function

internal class OtpFlow(
    private val presenter: PaymentPresenter,
    private val otp: String
) : Function<PaymentConfirmViewState, Single<PaymentAction>> {

    override fun apply(state: PaymentConfirmViewState): Single<PaymentAction> {
        // A missing Finish throws here and ends the calling stream with an error.
        val request = requireNotNull(state.finish)
        return presenter.buildEnrollment(
            // fixed authentication type code sent along with an OTP
            authenticationType = 9019,
            request = request,
            otp = otp
        ).compose(presenter.progressService.applySingleLoading())

    }

}
