/*
 * Takes the pre-order, the chosen supported app and its app link, checks whether the device can
 * open the app's schema, and shows a confirmation dialog on the activity. The result of that check
 * picks both the message and the URL given to the positive-button listener. The app link URL is
 * used when the app is installed, and the download URL when it is not. The close button runs the
 * shared CancelPaymentAction.instance.
 */
package vn.wellaren.paymentsdk

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import app.payment.flow.AppLaunchPositiveListener
import app.payment.flow.CancelPaymentAction
import io.reactivex.functions.Consumer
import kotlin.Pair
import kotlin.Triple
import vn.wellaren.core.widget.WellarenAlertDialog
import vn.wellaren.paymentsdk.data.model.AppLinkResponse
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.SupportedApp

class AppLinkLauncher(
    val activity: AppCompatActivity,
    val method: PaymentMethod.AppToApp
) : Consumer<Triple<CreatePreOrderResponse, SupportedApp, AppLinkResponse>> {

    override fun accept(triple: Triple<CreatePreOrderResponse, SupportedApp, AppLinkResponse>) {
        val response = triple.first
        val app = triple.second
        val appLink = triple.third
        // An absent app link URL is passed on as an empty string, so the schema is still computed
        // and parsed.
        val schema = app.getAppSchema(appLink.appLinkUrl ?: "")
        val packageManager = activity.packageManager
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(schema)
        // resolveActivity returns null when no installed activity handles ACTION_VIEW for the
        // parsed schema, so this flag means the target app can open the link.
        val supported = intent.resolveActivity(packageManager) != null
        // first is the URL for the listener and second is the dialog text; the text is null if the
        // SDK has no contextWrapper, and setMessage then shows an empty message.
        val pair: Pair<String, String?> = if (supported) {
            Pair(
                appLink.appLinkUrl ?: "",
                WellarenPaymentSDK.getInstance().contextWrapper?.getString(
                    R.string.text_qr_code_deep_link_apps_supported,
                    app.appName
                )
            )
        } else {
            Pair(
                appLink.appDownloadUrl ?: "",
                WellarenPaymentSDK.getInstance().contextWrapper?.getString(
                    R.string.text_app2app_not_installed,
                    app.appName
                )
            )
        }
        // The positive listener receives this launcher, the schema, the chosen URL, the app and
        // the pre-order, so it has everything needed to open or install the app.
        WellarenAlertDialog.Builder(activity)
            .setTitle(R.string.text_payment_sdk_title)
            .setMessage(pair.second ?: "")
            .setConfirmMode(true)
            .setPositiveButtonTitle(R.string.py_text_ok)
            .setPositiveButtonListener(
                AppLaunchPositiveListener(
                    this,
                    schema,
                    pair.first,
                    app,
                    response
                )
            )
            .setNegativeButtonTitle(R.string.py_text_close)
            .setNegativeButtonListener(CancelPaymentAction.instance)
            .create()
            .show()
    }

}
