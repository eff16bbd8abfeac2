/*
 * A single shared error instance that pairs code 10208 with the text_payment_amount_greater_max
 * message resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object PaymentAmountGreaterMaxException : WellarenException(
        code = 10208,
        messageResId = R.string.text_payment_amount_greater_max
)
