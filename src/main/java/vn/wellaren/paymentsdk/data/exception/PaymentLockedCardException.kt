/*
 * Singleton error for a locked card, with a fixed code and message resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

object PaymentLockedCardException : WellarenException(
    code = 10233,
    messageResId = R.string.text_payment_locked_card
)
