package app.payment.result2

import vn.wellaren.paymentsdk.ui.transfer.PayTransferActivity

/** Clears the activity's back-press handler, then navigates back. */
internal class BackPressLambda(private val fragment: PayTransferFragment) : () -> Unit {
    override fun invoke() {
        // Throws if the fragment is detached or hosted by another activity.
        val activity = fragment.activity as PayTransferActivity
        activity.onReady = null
        activity.onBackPressed()
    }
}
