package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function

/**
 * Every request maps to NavigateToCustomerInput; the Boolean is ignored.
 */
object NavigateToCustomerInputMapper : Function<Boolean, CheckoutAction> {
  /**
   * Stateless and shared; every call returns the same action.
   */
  override fun apply(t: Boolean): CheckoutAction = CheckoutAction.NavigateToCustomerInput
}
