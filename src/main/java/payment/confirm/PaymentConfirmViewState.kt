/*
 * Holds the immutable confirm-payment state that PaymentConfirmModel replaces by copying. Every
 * field is nullable and starts as null.
 */
package payment.confirm

import app.payment.flow.Finish
import vn.wellaren.paymentsdk.data.model.AuthenticationType
import vn.wellaren.paymentsdk.data.model.PaymentResponse

data class PaymentConfirmViewState(
    val finish: Finish? = null,
    val paymentResponse: PaymentResponse? = null,
    val responseCode: Int? = null,
    val otp: String? = null,
    val authType: AuthenticationType? = null,
    val bankResponseData: String? = null,
    val xmlVerifyData: String? = null
) {
    companion object {
        /**
         * This is one shared instance with every field null.
         */
        val initialState = PaymentConfirmViewState()
    }
}
