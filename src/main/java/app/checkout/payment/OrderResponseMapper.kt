/*
 * Pairs a pre-order response with the payment token chosen when the request was made, which may be
 * null, into a PreOrderCreated action.
 */
package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.PaymentToken

class OrderResponseMapper(
  val token: PaymentToken?
) : Function<CreatePreOrderResponse, CheckoutAction> {
  override fun apply(t: CreatePreOrderResponse): CheckoutAction {
    return CheckoutAction.PreOrderCreated(t, token)
  }
}
