package app.orderinfo.state

import app.core.mvi.ActionMarker
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse

/**
 * LoadedAction and ReloadAction are not ActionMarker, so only the other actions reach an
 * ActionListener; none of those is terminal.
 */
sealed class OrderInfoAction {

    class LoadedAction(val response: GetOrderInfoResponse) : OrderInfoAction()

    class FailedAction(val throwable: Throwable) : OrderInfoAction(), ActionMarker {
        override val isTerminal: Boolean
            get() = false
    }

    class TimeoutAction(val value: Long) : OrderInfoAction(), ActionMarker {
        override val isTerminal: Boolean
            get() = false
    }

    class ToggleAction(val value: Boolean) : OrderInfoAction(), ActionMarker {
        override val isTerminal: Boolean
            get() = false
    }

    object IdleAction : OrderInfoAction(), ActionMarker {
        override val isTerminal: Boolean
            get() = false
    }

    /**
     * Keeps the current response and only sets loading, so old data stays visible while reloading.
     */
    object ReloadAction : OrderInfoAction()
}
