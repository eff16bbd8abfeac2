/*
 * Reduces OTP actions into a new PaymentOtpViewState, so the state holds the most recent text that
 * reached the store.
 */
package otp.mvi

import app.core.mvi.Store

/**
 * Only OtpChanged changes state; Submit returns the current state unchanged.
 */
class OtpReducer : Store.Reducer<OtpAction, PaymentOtpViewState> {
    override fun reduce(action: OtpAction, currentState: PaymentOtpViewState): PaymentOtpViewState {
        var state = currentState
        when (action) {
            is OtpAction.OtpChanged -> {
                // copy keeps any other fields, and the new text replaces otpCode rather than
                // appending to it.
                state = state.copy(otpCode = action.otp)
            }
            is OtpAction.Submit -> {
            }
        }
        return state
    }
}
