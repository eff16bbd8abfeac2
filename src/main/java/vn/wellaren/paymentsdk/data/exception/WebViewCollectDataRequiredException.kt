package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.data.model.PaymentResponse

/**
 * Enroll code 9035. The bank must collect device data in a web view before authentication.
 */
class WebViewCollectDataRequiredException(val paymentResponse: PaymentResponse?) : WellarenException(
    code = 9035
)
