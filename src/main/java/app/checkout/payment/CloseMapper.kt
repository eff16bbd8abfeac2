package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function

/**
 * Every close tap maps to Close; the Boolean is ignored.
 */
object CloseMapper : Function<Boolean, CheckoutAction> {
  override fun apply(t: Boolean): CheckoutAction = CheckoutAction.Close
}
