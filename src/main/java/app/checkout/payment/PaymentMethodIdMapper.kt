package app.checkout.payment

import app.checkout.payment.mvi.CheckoutAction
import io.reactivex.functions.Function

/**
 * Wraps the selected method id in a SelectPaymentMethod action.
 */
object PaymentMethodIdMapper : Function<Int, CheckoutAction> {
  override fun apply(t: Int): CheckoutAction = CheckoutAction.SelectPaymentMethod(t)
}
