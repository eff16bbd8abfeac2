package app.payment.card.validation

import app.card.state.PaymentAction
import io.reactivex.functions.Function

/**
 * Maps the validity flag straight onto EmailValidated.
 */
object EmailValidityMapper : Function<Boolean, PaymentAction> {
    /**
     * The flag passes through unchanged; no other state is read.
     */
    override fun apply(isValid: Boolean): PaymentAction = PaymentAction.EmailValidated(isValid)
}
