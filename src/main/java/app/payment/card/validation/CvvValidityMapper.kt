package app.payment.card.validation

import app.card.state.PaymentAction
import io.reactivex.functions.Function

/**
 * Maps the validity flag straight onto CvvValidated.
 */
object CvvValidityMapper : Function<Boolean, PaymentAction> {
    /**
     * The flag passes through unchanged; no other state is read.
     */
    override fun apply(isValid: Boolean): PaymentAction = PaymentAction.CvvValidated(isValid)
}
