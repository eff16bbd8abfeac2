/*
 * Singleton error for an invalid card name, with a fixed code and message resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object PaymentInvalidCardNameException : WellarenException(
    code = 10217,
    messageResId = R.string.text_payment_invalid_card_name
)
