/*
 * Turns a failed issue-date check into IssueDateValidated. Every error is handled the same way: an
 * empty date counts as valid only when the issuance-date field is absent or optional, and
 * otherwise the result carries the invalid-issue-date message.
 */
package app.payment.card.validation

import app.card.state.PaymentAction
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.InputCardField
import vn.wellaren.paymentsdk.data.model.InputField

class IssueDateErrorMapper(
    private val inputFields: List<InputCardField>,
    private val date: String
) : Function<Throwable, PaymentAction> {
    override fun apply(throwable: Throwable): PaymentAction {
        val isRequired =
            inputFields.find { it.inputField == InputField.CARD_ISSUANCE_DATE }?.isRequired == true
        val isValid = date.isEmpty() && !isRequired
        return PaymentAction.IssueDateValidated(
            isValid,
            if (isValid) -1 else R.string.text_error_invalid_issue_date
        )
    }
}
