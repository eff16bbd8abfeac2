package app.checkout.payment

import app.checkout.payment.mvi.CheckoutAction
import io.reactivex.functions.Function

/**
 * Every back press maps to BackPressed; the Boolean is ignored.
 */
object BackPressedMapper : Function<Boolean, CheckoutAction> {
  override fun apply(t: Boolean): CheckoutAction = CheckoutAction.BackPressed
}
