package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.data.model.PaymentResponse

/**
 * Enroll code 9028. The bank's authentication form must be posted in a web view.
 */
class WebViewOpenFormException(val paymentResponse: PaymentResponse?) : WellarenException(
    code = 9028
)
