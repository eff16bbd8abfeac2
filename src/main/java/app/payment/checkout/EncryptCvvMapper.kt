/*
 * Rx function that takes a view state, requires its finish order, and copies it with the card's
 * cvv replaced by the presenter's encrypted value. It then builds the enrollment with the
 * presenter's loading indicator applied.
 */
package app.payment.checkout

import payment.confirm.PaymentAction
import payment.confirm.PaymentConfirmViewState
import io.reactivex.Single
import io.reactivex.functions.Function

class EncryptCvvMapper(
    private val presenter: PaymentPresenter,
    private val cvv: String
) : Function<PaymentConfirmViewState, Single<PaymentAction>> {

    override fun apply(it: PaymentConfirmViewState): Single<PaymentAction> {
        // requireNotNull throws IllegalArgumentException when the state has no finish order, so
        // this mapper must only run after one exists.
        val paymentOrder = requireNotNull(it.finish).copy(cardInfo = requireNotNull(it.finish).cardInfo.copy(cvv = presenter.encryptionService.encrypt(cvv)))
        return presenter.buildEnrollment(9039, paymentOrder).compose(presenter.progressService.applySingleLoading())
    }
}
