package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function

/**
 * Every request maps to NavigateToCustomerInfo; the Boolean is ignored.
 */
object NavigateToCustomerInfoMapper : Function<Boolean, CheckoutAction> {
  /**
   * A shared stateless object, so any click stream can map through it.
   */
  override fun apply(t: Boolean): CheckoutAction = CheckoutAction.NavigateToCustomerInfo
}
