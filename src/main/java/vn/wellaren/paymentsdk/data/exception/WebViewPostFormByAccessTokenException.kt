package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.data.model.PaymentResponse

/**
 * Enroll code 9036. A form must be posted in a web view with the access token from the response.
 */
class WebViewPostFormByAccessTokenException(val paymentResponse: PaymentResponse?) : WellarenException(
    code = 9036
)
