/*
 * Defines what CheckoutPresenter needs from the screen. render receives each new state, and every
 * other method supplies an event stream that bind turns into actions.
 */
package app.checkout.payment

import android.content.pm.PackageManager
import payment.method.state.PaymentMethodViewState as CheckoutState
import app.core.mvi.BaseView
import app.navigation.NavigationOption
import io.reactivex.Observable
import kotlin.Pair
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.SupportedApp

interface CheckoutView : BaseView {
  fun render(state: CheckoutState)

  fun onNavigationOption(): Observable<NavigationOption>

  fun onNavigateToCustomerInput(): Observable<Boolean>

  fun onNavigateToPayAtStore(): Observable<Boolean>

  fun onNavigateToPayTransfer(): Observable<Boolean>

  fun onNavigateToQRCode(): Observable<Boolean>

  /**
   * Elements are untyped here. Each one goes through ImageLoaderMapper, and the results keep this
   * order.
   */
  fun onPaymentMethodsOrdered(): Observable<List<Any>>

  fun onPaymentMethodSelected(): Observable<PaymentMethod>

  fun onMethodIdSelected(): Observable<Int>

  /**
   * The method is used only to find the state's method with the same value.
   */
  fun onBankSelected(): Observable<Pair<PaymentMethod, Bank>>

  fun onTokenSelected(): Observable<Pair<PaymentMethod, PaymentToken>>

  fun onTokenRemoveRequested(): Observable<PaymentToken>

  fun onNavigateToWeb(): Observable<Boolean>

  /**
   * The PackageManager goes to AppLinkResolver together with the chosen app.
   */
  fun onAppSelected(): Observable<Pair<PackageManager, SupportedApp>>

  fun onPreOrderRequested(): Observable<PaymentMethodFragment.PreOrderRequestWrapper>

  fun onNavigateToCustomerInfo(): Observable<Boolean>
}
