/*
 * Singleton error for an invalid card number, with a fixed code and message resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object PaymentInvalidCardNumberException : WellarenException(
    code = 10216,
    messageResId = R.string.text_payment_invalid_card_number
)
