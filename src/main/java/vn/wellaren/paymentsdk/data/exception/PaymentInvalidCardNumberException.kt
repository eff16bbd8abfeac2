package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

/**
 * Singleton error with fixed code 10216 and a localized message resource.
 */
internal object PaymentInvalidCardNumberException : WellarenException(
    errorCode = 10216,
    messageRes = R.string.text_payment_invalid_card_number
)
