/*
 * Singleton error for a locked account, with a fixed code and message resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

object PaymentLockedAccountException : WellarenException(
    code = 10220,
    messageResId = R.string.text_payment_locked_account
)
