/*
 * An Rx map step turning a Boolean name check into a NameValidated action.
 */
package app.payment.card.validation

import app.card.state.PaymentAction
import io.reactivex.functions.Function

/**
 * Maps name validity onto NameValidated.
 */
object NameValidityMapper : Function<Boolean, PaymentAction> {
    override fun apply(isValid: Boolean): PaymentAction = PaymentAction.NameValidated(isValid)
}
