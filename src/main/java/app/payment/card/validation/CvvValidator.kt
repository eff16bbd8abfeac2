/*
 * Checks a card CVV as a Callable. An empty CVV passes when the CVV field is absent or optional;
 * otherwise only lengths 3 and 4 pass, and the characters themselves are not checked.
 */
package app.payment.card.validation

import java.util.concurrent.Callable
import vn.wellaren.paymentsdk.data.model.InputCardField
import vn.wellaren.paymentsdk.data.model.InputField

class CvvValidator(
    private val inputFields: List<InputCardField>,
    private val cvv: String
) : Callable<Boolean> {
    override fun call(): Boolean {
        val isRequired = inputFields.find { it.inputField == InputField.CARD_CVV }?.isRequired == true
        if ((isRequired || cvv.isNotEmpty()) &&
            cvv.length != 3 &&
            cvv.length != 4
        ) return false
        return true
    }
}
