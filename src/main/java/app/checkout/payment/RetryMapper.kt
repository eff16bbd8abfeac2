package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function

/**
 * Every retry tap maps to Retry; the Boolean is ignored.
 */
object RetryMapper : Function<Boolean, CheckoutAction> {
  override fun apply(t: Boolean): CheckoutAction = CheckoutAction.Retry
}
