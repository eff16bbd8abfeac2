/*
 * Turns a confirm-screen state into the validation enrollment call for one chosen authentication
 * type. It takes the stored Finish request, passes the type's code with the reference and detail
 * to PaymentPresenter.buildEnrollment, and wraps the resulting Single in the progress service's
 * loading transformer.
 */
package app.payment.checkout

import payment.confirm.PaymentAction
import payment.confirm.PaymentConfirmViewState
import io.reactivex.Single
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.AuthenticationType

internal class AuthenticationFlow(
    private val presenter: PaymentPresenter,
    private val authType: AuthenticationType,
    private val reference: String,
    private val detail: String
) : Function<PaymentConfirmViewState, Single<PaymentAction>> {

    override fun apply(state: PaymentConfirmViewState): Single<PaymentAction> {
        // Throws if no Finish has been stored yet, which ends the calling stream with an error.
        val request = requireNotNull(state.finish)
        return presenter.buildEnrollment(
            authenticationType = authType.code,
            request = request,
            reference = reference,
            detail = detail
        ).compose(presenter.progressService.applySingleLoading())
    }

}
