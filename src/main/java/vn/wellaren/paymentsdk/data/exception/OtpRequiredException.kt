package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.data.model.PaymentResponse

/**
 * Enroll code 9019. The bank asks for an OTP; the response carries what the OTP step needs.
 */
class OtpRequiredException(val paymentResponse: PaymentResponse?) : WellarenException(
    code = 9019
)
