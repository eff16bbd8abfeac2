/*
 * Wraps any error in a Failed action, so an Rx chain's onErrorReturn can emit it.
 */
package app.payment.card.validation

import app.card.state.PaymentAction
import io.reactivex.functions.Function

object ErrorMapper : Function<Throwable, PaymentAction> {
    override fun apply(throwable: Throwable): PaymentAction = PaymentAction.Failed(throwable)
}
