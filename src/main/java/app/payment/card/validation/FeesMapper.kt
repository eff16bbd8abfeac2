package app.payment.card.validation

import app.card.state.PaymentAction
import io.reactivex.functions.Function

/**
 * Wraps the loaded fee list unchanged; null entries are passed through as they are.
 */
object FeesMapper : Function<List<Double?>, PaymentAction> {
    override fun apply(fees: List<Double?>): PaymentAction = PaymentAction.FeesLoaded(fees)
}
