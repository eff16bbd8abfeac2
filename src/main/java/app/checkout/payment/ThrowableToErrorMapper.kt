/*
 * Wraps a throwable in an ErrorState action; the presenter's pre-order stream recovers from
 * failures with it.
 */
package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function

object ThrowableToErrorMapper : Function<Throwable, CheckoutAction> {
  override fun apply(t: Throwable): CheckoutAction {
    return CheckoutAction.ErrorState(t)
  }
}
