package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

/**
 * Code 10236, with a message asking the user to pay again.
 */
internal object BankOtpInvalidException : WellarenException(
    _cod = 10236,
    messageRes = R.string.text_payment_otp_invalid_repay
)
