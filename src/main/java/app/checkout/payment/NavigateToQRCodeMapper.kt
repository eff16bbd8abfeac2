package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function

/**
 * Every request maps to NavigateToQRCode; the Boolean is ignored.
 */
object NavigateToQRCodeMapper : Function<Boolean, CheckoutAction> {
  /**
   * One shared instance serves every stream that maps through it.
   */
  override fun apply(t: Boolean): CheckoutAction = CheckoutAction.NavigateToQRCode
}
