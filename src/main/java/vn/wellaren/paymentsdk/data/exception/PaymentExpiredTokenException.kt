package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

/**
 * Code 10227, with a fixed message resource.
 */
internal object PaymentExpiredTokenException : WellarenException(
    _cod = 10227,
    messageRes = R.string.text_payment_expired_token
)
