/*
 * Turns an issue-date validity flag into IssueDateValidated, with -1 as the message when valid and
 * otherwise the text_error_issue_date_greater_than_present resource.
 */
package app.payment.card.validation

import app.card.state.PaymentAction
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.R

object IssueDateValidityMapper : Function<Boolean, PaymentAction> {
    override fun apply(isValid: Boolean): PaymentAction = PaymentAction.IssueDateValidated(
        isValid,
        if (isValid) -1 else R.string.text_error_issue_date_greater_than_present
    )
}
