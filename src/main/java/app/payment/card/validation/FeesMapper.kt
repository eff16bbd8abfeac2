/*
 * An Rx map step that emits FeesLoaded carrying the fee list it receives.
 */
package app.payment.card.validation

import app.card.state.PaymentAction
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.BankFee

/**
 * Wraps the loaded fee list unchanged.
 */
object FeesMapper : Function<List<BankFee>, PaymentAction> {
    override fun apply(fees: List<BankFee>): PaymentAction = PaymentAction.FeesLoaded(fees)
}
