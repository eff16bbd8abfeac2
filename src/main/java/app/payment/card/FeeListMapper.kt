package app.payment.card

import app.payment.checkout.state.PaymentAction
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.BankFee

/** Maps loaded bank fees to a fees-loaded action */
object FeeListMapper : Function<List<BankFee>, PaymentAction.BankFeesLoaded> {
    /**
     * The list is passed on as is, so an empty list still yields an action.
     */
    override fun apply(fees: List<BankFee>): PaymentAction.BankFeesLoaded =
            PaymentAction.BankFeesLoaded(fees)
}
