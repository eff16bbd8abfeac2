/*
 * Shows the QR code guideline full screen and cannot be dismissed by back press or a touch
 * outside. Closing it is left to the close button, which calls dismiss.
 */
package app.payment.qrselect

import android.content.Context
import android.os.Bundle
import vn.wellaren.core.widget.WellarenDialog
import vn.wellaren.core.widget.WellarenImageView
import vn.wellaren.paymentsdk.R

class QrGuidelineDialog(context: Context) : WellarenDialog(context) {

    override fun getFullScreenSize(): Boolean {
        return true
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_qr_code_guideline
    }

    /**
     * Called when the dialog is starting.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<WellarenImageView>(R.id.button_close).setOnClickListener { dismiss() }
    }
}
