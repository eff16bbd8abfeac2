package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function

/**
 * Every request maps to NavigateToPayAtStore; the Boolean is ignored.
 */
object NavigateToPayAtStoreMapper : Function<Boolean, CheckoutAction> {
  /**
   * One shared instance serves every stream that maps through it.
   */
  override fun apply(t: Boolean): CheckoutAction = CheckoutAction.NavigateToPayAtStore
}
