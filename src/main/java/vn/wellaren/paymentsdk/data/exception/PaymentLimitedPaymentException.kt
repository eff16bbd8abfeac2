/*
 * Singleton error for a limited payment, with a fixed code and message resource.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R

object PaymentLimitedPaymentException : WellarenException(
    code = 10235,
    messageResId = R.string.text_payment_limited_payment
)
