package app.payment.card.validation

import app.card.state.PaymentAction
import io.reactivex.functions.Function

/**
 * Maps the validity flag straight onto SetVisible.
 */
object CardValidityMapper : Function<Boolean, PaymentAction> {
    override fun apply(isValid: Boolean): PaymentAction = PaymentAction.SetVisible(isValid)
}
