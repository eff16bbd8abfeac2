/*
 * Declares the navigation operations of the payment flow: showing in-app screens for each step,
 * handing off to external apps, browsers or share targets, and presenting authentication with a
 * callback for its outcome. Callers pass the flow's data objects and, for most screens, whether
 * the transition should join the back stack.
 */
package app.navigation

import android.net.Uri
import app.payment.checkout.AuthenticationCallback
import app.payment.flow.CustomerInfo
import app.payment.flow.InputPaymentInfo as PaymentInfo
import app.payment.flow.Finish as PaymentRequest
import app.payment.flow.Result as PaymentResult
import vn.wellaren.paymentsdk.data.model.AuthenticationType
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentResponse

interface PaymentNavigator {
    fun showCustomerInfo(customerInfo: CustomerInfo, addToBackStack: Boolean)

    fun showPaymentFinish(request: PaymentRequest)

    fun showPaymentInfo(info: PaymentInfo, addToBackStack: Boolean)

    fun showPaymentMethod(option: NavigationOption)

    fun showPaymentResult(result: PaymentResult, addToBackStack: Boolean)

    fun showQRCode(info: PaymentInfo, addToBackStack: Boolean)

    fun showTransferActivity(info: PaymentInfo, addToBackStack: Boolean)

    fun showCardPayment(info: PaymentInfo, addToBackStack: Boolean)

    fun shareImage(uri: Uri)

    fun showWebPage(url: String)

    /**
     * awaitingReturn and browserMode do not change how the app is opened; PaymentNavigatorImpl
     * stores them in its preferences along with a pending transaction.
     */
    fun openAppPayment(appLink: String, appCode: String, paymentMethod: PaymentMethod, response: CreatePreOrderResponse, awaitingReturn: Boolean, browserMode: Boolean)

    fun showAuthentication(authType: AuthenticationType, paymentResponse: PaymentResponse, resultListener: AuthenticationCallback)

    fun showPreOrder(preOrderResponse: CreatePreOrderResponse, addToBackStack: Boolean)

    fun openBrowserPayment(paymentMethod: PaymentMethod, response: CreatePreOrderResponse, bankCode: String, awaitingReturn: Boolean, browserMode: Boolean)
}
