package app.payment.card.validation

import app.card.state.PaymentAction
import io.reactivex.functions.Function

/**
 * Maps the zero-prefix result onto PhoneValidated.
 */
object ZeroPrefixValidityMapper : Function<Boolean, PaymentAction> {
    override fun apply(isValid: Boolean): PaymentAction = PaymentAction.PhoneValidated(isValid)
}
