/*
 * Turns any error from the order info request into a FailedAction carrying that throwable.
 */
package app.payment.status

import app.orderinfo.state.OrderInfoAction
import io.reactivex.functions.Function

object ErrorMapper : Function<Throwable, OrderInfoAction> {

    override fun apply(throwable: Throwable): OrderInfoAction {
        return OrderInfoAction.FailedAction(throwable)
    }
}
