/*
 * An Rx map step turning a Boolean phone check into a PhoneValidated action.
 */
package app.payment.card.validation

import app.card.state.PaymentAction
import io.reactivex.functions.Function

/**
 * Maps phone validity onto PhoneValidated.
 */
object PhoneValidityMapper : Function<Boolean, PaymentAction> {
    override fun apply(isValid: Boolean): PaymentAction = PaymentAction.PhoneValidated(isValid)
}
