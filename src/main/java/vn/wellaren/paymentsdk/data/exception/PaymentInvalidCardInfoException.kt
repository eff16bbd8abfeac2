package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

/**
 * Code 10241; shares its message resource with code 10104.
 */
internal object PaymentInvalidCardInfoException : WellarenException(
    _cod = 10241,
    messageRes = R.string.text_payment_invalid_card_info
)
