package app.payment.card.validation

import app.card.state.PaymentAction
import io.reactivex.functions.Function

/**
 * Maps the zero-prefix result onto SetChecked.
 */
object ZeroPrefixValidityMapper : Function<Boolean, PaymentAction> {
    override fun apply(isValid: Boolean): PaymentAction = PaymentAction.SetChecked(isValid)
}
