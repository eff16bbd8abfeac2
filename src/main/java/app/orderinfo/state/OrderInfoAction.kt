/*
 * Defines the actions the order-info reducer handles. A LoadedAction carries a fetched response
 * and ReloadAction asks for a reload. The failed, timeout, toggle and idle actions implement
 * ActionMarker, and each reports isInterrupted as false.
 */
package app.orderinfo.state

import app.core.mvi.ActionMarker
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse

sealed class OrderInfoAction {

    /**
     * The reducer builds a fresh state from this response and clears loading.
     */
    class LoadedAction(val response: GetOrderInfoResponse) : OrderInfoAction()

    class FailedAction(val throwable: Throwable) : OrderInfoAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    class TimeoutAction(val value: Long) : OrderInfoAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    class ToggleAction(val value: Boolean) : OrderInfoAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    object IdleAction : OrderInfoAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    object ReloadAction : OrderInfoAction()
}
