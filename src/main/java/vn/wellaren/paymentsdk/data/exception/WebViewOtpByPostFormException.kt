package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.data.model.PaymentResponse

/**
 * Enroll code 9033. The OTP must be entered on a form posted in a web view.
 */
class WebViewOtpByPostFormException(val paymentResponse: PaymentResponse?) : WellarenException(
    code = 9033
)
