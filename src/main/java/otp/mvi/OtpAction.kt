package otp.mvi

import app.core.mvi.ActionMarker

sealed class OtpAction {
    class OtpChanged(val otp: String) : OtpAction()
    /**
     * Non-persistent marker action, handled by the dialog's handleAction rather than stored.
     */
    object Submit : OtpAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }
}
