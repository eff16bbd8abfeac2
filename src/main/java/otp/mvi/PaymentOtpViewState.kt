/*
 * Immutable OTP text state; empty is the store's starting value.
 */
package otp.mvi

data class PaymentOtpViewState(
        val otpCode: String = ""
) {
    companion object {
        val empty = PaymentOtpViewState(otpCode = "")
    }
}
