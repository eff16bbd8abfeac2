/*
 * Turns a completed removal's Unit result into RemoveToken, using the index and token captured
 * when the request was made.
 */
package app.payment.ui.method

import payment.selection.state.PaymentAction
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.PaymentToken

class TokenRemovalMapper(val removeIndex: Int, val removeToken: PaymentToken): Function<Unit, PaymentAction> {
    override fun apply(t: Unit): PaymentAction = PaymentAction.RemoveToken(removeIndex, removeToken)
}
