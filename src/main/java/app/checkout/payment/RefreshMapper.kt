package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function

/**
 * Every refresh event maps to Refresh; the Boolean is ignored.
 */
object RefreshMapper : Function<Boolean, CheckoutAction> {
  override fun apply(t: Boolean): CheckoutAction = CheckoutAction.Refresh
}
