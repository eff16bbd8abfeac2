package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.data.model.PaymentResponse

/**
 * Enroll code 9027. The bank's authentication page must be opened by URL in a web view.
 */
class WebViewOpenUrlException(val paymentResponse: PaymentResponse?) : WellarenException(
    code = 9027
)
