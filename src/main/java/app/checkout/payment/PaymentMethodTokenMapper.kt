/*
 * Turns the method-and-token pair from a token selection into a SelectToken action, keeping the
 * method first and the token second.
 */
package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function
import kotlin.Pair
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentToken

object PaymentMethodTokenMapper :
  Function<Pair<PaymentMethod, PaymentToken>, CheckoutAction> {
  override fun apply(
    t: Pair<PaymentMethod, PaymentToken>
  ): CheckoutAction = CheckoutAction.SelectToken(t.first, t.second)
}
