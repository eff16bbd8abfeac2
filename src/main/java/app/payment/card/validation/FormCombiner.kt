/*
 * Combines the validity flags of the form that has an issue date and no CVV into one form state.
 * cvvValid stays false.
 */
package app.payment.card.validation

import io.reactivex.functions.Function5

object FormCombiner : Function5<Boolean, Boolean, Boolean, Boolean, Boolean, CardFormState> {
    /**
     * The flags are taken by position: name, issue date, expiry, phone, email. Swapping two
     * sources would put one field's validity into another's flag.
     */
    override fun apply(
        nameValid: Boolean,
        issueDateValid: Boolean,
        expiryDateValid: Boolean,
        phoneValid: Boolean,
        emailValid: Boolean
    ): CardFormState {
        return CardFormState(
            nameValid = nameValid,
            issueDateValid = issueDateValid,
            expiryDateValid = expiryDateValid,
            phoneValid = phoneValid,
            emailValid = emailValid
        )
    }
}
