/*
 * Screen states: idle, showing a payment result, or counting seconds.
 */
package app.view.state

import app.payment.flow.Result as PaymentResult

sealed class ViewState {

    object IdleState : ViewState()

    data class RenderState(val result : PaymentResult? = null): ViewState()
    data class OnTickState(val second : Long = 0) : ViewState()

    companion object {
        /**
         * Zero-second tick, equal to the reducer's fallback.
         */
        val defaultTick = OnTickState()
    }

}
