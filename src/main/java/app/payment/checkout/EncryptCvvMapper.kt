package app.payment.checkout

import payment.confirm.PaymentConfirmState
import io.reactivex.Single
import io.reactivex.functions.Function

class EncryptCvvMapper(
    private val primary: PaymentPresenter.CvvStep,
    private val cvv: String
) : Function<PaymentConfirmState, Single<*>> {

    override fun apply(it: PaymentConfirmState): Single<*> {
        // Throws IllegalArgumentException when finish is null. Only the card's cvv changes,
        // encrypted, in a copy of the order.
        val paymentOrder = requireNotNull(it.finish).copy(cardInfo = requireNotNull(it.finish).cardInfo.copy(cvv = primary.encryptionService.value.encrypt(cvv)))
        return primary.buildEnrollment(9039, paymentOrder).compose(primary.progressService.applySingleLoading())
    }
}
