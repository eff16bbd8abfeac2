/*
 * Defines the three inputs the reducer maps onto view states.
 */
package app.view.state

import app.payment.flow.Result as PaymentResult

sealed class Action {
    object Idle : Action()
    class ShowFrame(val result : PaymentResult) : Action()
    class Tick(val seconds : Long) : Action()
}
