/*
 * Builds a cancelable progress dialog from the dialog_progress layout, stores it in the SDK
 * singleton's progressDialog and shows it, so the singleton holds the dialog that is on screen.
 */
package vn.wellaren.paymentsdk

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog

internal class ProgressDialogRunnable(private val activity: Activity) : Runnable {
    /**
     * Inflating with a null root is expected here because the dialog supplies the parent.
     */
    @SuppressLint("InflateParams")
    override fun run() {
        WellarenPaymentSDK.getInstance().progressDialog = AlertDialog.Builder(activity)
            .setView(LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null, false))
            .setCancelable(true)
            .create()
        WellarenPaymentSDK.getInstance().progressDialog?.show()
    }
}
