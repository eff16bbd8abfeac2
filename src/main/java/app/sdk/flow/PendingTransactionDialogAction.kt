/*
 * Runs when the pending-transaction dialog is acted on. It clears the activity's stored alert
 * dialog, then opens a status dialog for the given transaction on the same activity.
 */
package app.sdk.flow

import android.app.Dialog
import app.payment.status.PaymentStatusDialog
import vn.wellaren.paymentsdk.data.model.PendingTransaction
import vn.wellaren.paymentsdk.ui.home.WellarenPaymentSDKActivity

class PendingTransactionDialogAction(
    private val transaction: PendingTransaction,
    private val activity: WellarenPaymentSDKActivity,
    shouldFinishSdk: Boolean,
    shouldShowWarning: Boolean
) : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        // Cleared before the status dialog opens, so the activity no longer holds the dialog that
        // fired this action.
        activity.alertDialog = null
        PaymentStatusDialog(activity, transaction, null).show()
    }
}
