package vn.wellaren.paymentsdk.data.exception

import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.data.model.PaymentResponse

/**
 * Enroll code 9038. The bank does not support the chosen installment period; another one must be picked.
 */
class PaymentInstallmentPeriodNotSupported(val paymentResponse: PaymentResponse?) : WellarenException(
    code = 9038
)
