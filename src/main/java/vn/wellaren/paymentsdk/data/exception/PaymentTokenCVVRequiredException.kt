/*
 * Per-instance error with a fixed code and no message resource that carries an optional payment
 * response.
 */
package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.data.model.PaymentResponse

class PaymentTokenCVVRequiredException(val paymentResponse: PaymentResponse?) : WellarenException(
    code = 9039
)
