/*
 * A single shared error instance that pairs code 10236 with the text_payment_otp_invalid_repay
 * message resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

internal object BankOtpInvalidException : WellarenException(
    code = 10236,
    messageResId = R.string.text_payment_otp_invalid_repay
)
