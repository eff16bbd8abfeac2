/*
 * A single shared error instance that pairs code 10207 with the text_payment_amount_under_min
 * message resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object PaymentAmountUnderMinException : WellarenException(
    code = 10207,
    messageResId = R.string.text_payment_amount_under_min
)
