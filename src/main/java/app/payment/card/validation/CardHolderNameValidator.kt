/*
 * Checks a card holder name as a Callable. An empty name passes only if the holder-name field is
 * absent from the list or not required; otherwise it needs isValidName and a first space at index
 * one or later, so " AB" and "AB" fail.
 */
package app.payment.card.validation

import java.util.concurrent.Callable
import vn.wellaren.core.ext.isValidName
import vn.wellaren.paymentsdk.data.model.InputCardField
import vn.wellaren.paymentsdk.data.model.InputField

class CardHolderNameValidator(
    private val inputFields: List<InputCardField>,
    private val holderName: String
) : Callable<Boolean> {
    override fun call(): Boolean = isValid()

    private fun isValid(): Boolean {
        val isRequired =
            inputFields.find { it.inputField == InputField.CARD_HOLDER_NAME }?.isRequired == true
        return when {
            !isRequired && holderName.isEmpty() -> true
            holderName.isValidName() && holderName.indexOf(' ') >= 1 -> true
            else -> false
        }
    }
}
