/*
 * Combines the latest validity flags of the form that has a CVV and no issue date into one form
 * state. issueDateValid keeps its false default.
 */
package app.payment.card.validation

import io.reactivex.functions.Function5

object CreditFormCombiner : Function5<Boolean, Boolean, Boolean, Boolean, Boolean, CardFormState> {
    /**
     * The flags are taken by position: name, expiry, CVV, phone, email. The sources must be
     * combined in this order.
     */
    override fun apply(
        nameValid: Boolean,
        expiryDateValid: Boolean,
        cvvValid: Boolean,
        phoneValid: Boolean,
        emailValid: Boolean
    ): CardFormState {
        return CardFormState(
            nameValid = nameValid,
            expiryDateValid = expiryDateValid,
            cvvValid = cvvValid,
            phoneValid = phoneValid,
            emailValid = emailValid
        )
    }
}
