/*
 * Click handler that dismisses the AlertDialog it was built with.
 */
package app.payment.result2

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
