/*
 * Turns an order info state into a ToggleAction holding its loading flag, which the dialog reads
 * before requesting again.
 */
package app.payment.status

import app.orderinfo.state.OrderInfoAction
import app.orderinfo.state.OrderInfoViewState
import io.reactivex.functions.Function

object LoadingToggleMapper : Function<OrderInfoViewState.OrderInfoState, OrderInfoAction> {

    override fun apply(state: OrderInfoViewState.OrderInfoState): OrderInfoAction {
        return OrderInfoAction.ToggleAction(state.loading)
    }
}
