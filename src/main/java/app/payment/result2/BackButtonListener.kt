/*
 * On click, clears the hosting activity's onReady callback and then runs its back navigation.
 */
package app.payment.result2

import android.view.View
import vn.wellaren.paymentsdk.ui.transfer.PayTransferActivity

class BackButtonListener(private val fragment: PayTransferFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The cast throws unless the fragment is attached to a PayTransferActivity.
        val activity = fragment.activity as PayTransferActivity
        activity.onReady = null
        activity.onBackPressed()
    }
}
