/*
 * Turns an app link response into a checkout action: an error state when either URL is missing,
 * otherwise an open, install or download state depending on what the device can handle.
 */
package app.checkout.payment

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import payment.method.state.CheckoutAction
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.exception.AppUnsupportedException
import vn.wellaren.paymentsdk.data.model.AppLinkResponse
import vn.wellaren.paymentsdk.data.model.SupportedApp

class AppLinkResolver(private val packageManager: PackageManager, private val app: SupportedApp)  :
Function<AppLinkResponse, CheckoutAction> {

    override fun apply(response: AppLinkResponse): CheckoutAction {
        return if (response.appDownloadUrl.isNullOrEmpty() || response.appLinkUrl.isNullOrEmpty()) {
            CheckoutAction.ErrorState(AppUnsupportedException)
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(response.appLinkUrl)

            // This is checked first, so if any activity resolves the link the open state wins,
            // whatever the package check finds.
            val openFlag = intent.resolveActivity(packageManager) != null

            // getPackageInfo throws NameNotFoundException when the package is absent; flags 0 asks
            // for no extra details.
            val installFlag = try {
                packageManager.getPackageInfo(app.appPackageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }

            when {
                // The order decides the result: a resolvable link gives OpenAppState, an
                // unresolved link with the package present gives InstallAppState, and neither
                // gives DownloadAppState.
                openFlag -> CheckoutAction.OpenAppState(app, response.appLinkUrl ?: "")
                installFlag -> CheckoutAction.InstallAppState(app.appName)
                else -> CheckoutAction.DownloadAppState(app, response.appDownloadUrl ?: "")
            }
        }
    }
}
