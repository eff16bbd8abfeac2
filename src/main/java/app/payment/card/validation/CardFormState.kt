/*
 * Holds one validity flag per card form field. The text values are constructor parameters only and
 * are not stored, so only the flags can be read later.
 */
package app.payment.card.validation

class CardFormState(
    name: String = "",
    val nameValid: Boolean = false,
    issueDate: String = "",
    val issueDateValid: Boolean = false,
    expiryDate: String = "",
    val expiryDateValid: Boolean = false,
    cvv: String = "",
    val cvvValid: Boolean = false,
    phone: String = "",
    val phoneValid: Boolean = false,
    email: String = "",
    val emailValid: Boolean = false
)
