/*
 * Runs when the cancel-payment dialog is acted on. It always clears the activity's stored alert
 * dialog, and only when a warning is due does it end the SDK session with a cancel result.
 */
package app.sdk.flow

import android.app.Dialog
import vn.wellaren.model.GroupType
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.ResponseObject
import vn.wellaren.paymentsdk.ui.home.WellarenPaymentSDKActivity

class CancelPaymentDialogAction(private val activity: WellarenPaymentSDKActivity, shouldFinishSdk: Boolean, private val shouldShowWarning: Boolean) : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        // Cleared even when shouldShowWarning is false; in that case this is the only effect.
        activity.alertDialog = null
        if (shouldShowWarning) {
            // The message comes from the activity's string resources, so it follows the activity's
            // current locale.
            val responseData = ResponseObject(
                -1, null,
                activity.getString(R.string.text_payment_status_cancel)
            )
            // Finishing goes through the SDK singleton with the CANCEL group, passing this
            // activity and the response built above.
            WellarenPaymentSDK.getInstance()
                .finish(activity, GroupType.CANCEL, responseData)
        }
    }
}
