/*
 * Maps each countdown second to an action, sometimes asking the presenter for an order check.
 */
package app.payment.status

import app.orderinfo.state.OrderInfoAction
import io.reactivex.functions.Function

// Counts down 60 seconds and re-checks the order every third second.
class TickMapper(private val interactor: PaymentInteractor) : Function<Long, OrderInfoAction> {

    override fun apply(second: Long): OrderInfoAction {
        // Seconds 0 to 60 give TimeoutAction(60 - second), e.g. second 45 gives 15; second 61
        // gives IdleAction.
        return if (second > 60) {
            OrderInfoAction.IdleAction
        } else {
            // Fires on seconds 3, 6, up to 60; the second > 1 check excludes second 0.
            if (second > 1 && second % 3 == 0L) {
                interactor.triggerGetOrderInfoSubject.onNext(true)
            }

            OrderInfoAction.TimeoutAction(60 - second)
        }
    }
}
