package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function

/**
 * Triggers a save card action, [t] is ignored
 */
object SaveCardToggleMapper : Function<Boolean, CheckoutAction> {
  override fun apply(t: Boolean): CheckoutAction = CheckoutAction.Dismiss
}
