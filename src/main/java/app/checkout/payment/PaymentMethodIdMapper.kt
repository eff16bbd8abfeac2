package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function

/**
 * Wraps the selected method id in a SelectMethod action.
 */
object PaymentMethodIdMapper : Function<Int, CheckoutAction> {
  override fun apply(t: Int): CheckoutAction = CheckoutAction.SelectMethod(t)
}
