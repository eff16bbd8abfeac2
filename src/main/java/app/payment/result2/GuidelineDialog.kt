/*
 * Full-screen dialog that shows the transfer guideline layout and closes from its close button.
 */
package app.payment.result2

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import vn.wellaren.core.widget.WellarenImageView
import vn.wellaren.paymentsdk.R

internal class GuidelineDialog(context: Context) :
    AppCompatDialog(context, R.style.PYAlertDialog) {

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_transfer_guideline)
        // The !! throws if the layout has no button_close view.
        findViewById<WellarenImageView>(R.id.button_close)!!.setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start and makes the window fill the screen in both directions.
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }
}
