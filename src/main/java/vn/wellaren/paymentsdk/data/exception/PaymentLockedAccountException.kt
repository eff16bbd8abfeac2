package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

/**
 * Public singleton for error code 10220, shown through its string resource.
 */
object PaymentLockedAccountException : WellarenException(
    errorCode = 10220,
    messageRes = R.string.text_payment_locked_account
)
