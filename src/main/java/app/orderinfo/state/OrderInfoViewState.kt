/*
 * Holds the order-info screen state: an optional fetched response and a loading flag, both empty
 * by default.
 */
package app.orderinfo.state

import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse

sealed class OrderInfoViewState {

    companion object {
        val DEFAULT_STATE = OrderInfoState()
    }

    data class OrderInfoState(
            val response: GetOrderInfoResponse? = null,
            val loading: Boolean = false
    ) : OrderInfoViewState()
}
