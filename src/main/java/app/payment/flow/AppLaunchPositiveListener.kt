/*
 * Builds a navigation option when a dialog's positive action fires and hands it to the SDK
 * instance's navigate. Because the class is itself a (Dialog) -> Unit, it can be passed wherever
 * such a callback is expected. The constructor captures the launcher, both URLs, the app and the
 * pre-order response used to build the option.
 */
package app.payment.flow

import android.app.Dialog
import app.navigation.NavigationOption
import vn.wellaren.paymentsdk.AppLinkLauncher
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.SupportedApp

class AppLaunchPositiveListener(val activityHost: AppLinkLauncher,
                                val appUrl: String,
                                val webUrl: String,
                                val app: SupportedApp,
                                val response: CreatePreOrderResponse
) : (Dialog) -> Unit {

    override fun invoke(dialog: Dialog) {
        WellarenPaymentSDK.getInstance().run {
            // Inside run, this is the SDK instance, so the listener's own fields need
            // this@AppLaunchPositiveListener. If canOpenDeepLink accepts appUrl with the
            // activity's package manager, a deep-link payment carrying webUrl, the app code, the
            // response and the launcher's method is chosen. Otherwise webUrl goes out as an
            // external URL command.
            val option = if (canOpenDeepLink(this@AppLaunchPositiveListener.activityHost.activity.packageManager, appUrl)) {
                NavigationOption.DeepLinkPayment(
                        deepLink = webUrl,
                        appCode = this@AppLaunchPositiveListener.app.appCode,
                        response = response,
                        paymentMethod = this@AppLaunchPositiveListener.activityHost.method
                )
            } else NavigationOption.ExternalUrlCommand(webUrl)
            navigate(option)
        }
    }
}
