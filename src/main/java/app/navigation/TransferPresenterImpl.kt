/*
 * Carries out TransferPresenter on a PayTransferActivity. Each show method builds one fragment
 * from its argument and places it in R.id.fragment_container, so each call replaces the screen
 * shown before it. shareImage sends the given URI to another app as a PNG.
 */
package app.navigation

import android.content.Intent
import android.net.Uri
import app.payment.flow.Result as PaymentProcessResult
import app.payment.result2.PayTransferFragment
import app.payment.result2.PaymentResult
import app.payment.result2.TransferResultFragment
import app.payment.result.PaymentResultFragment
import vn.wellaren.core.ext.replaceFragment
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.ui.transfer.PayTransferActivity

class TransferPresenterImpl(
    private val activity: PayTransferActivity,
) : TransferPresenter {

    override fun shareImage(uri: Uri) {
        // The receiving app is chosen by the system from apps that handle ACTION_SEND with an
        // image/png type.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/png"
        // Gives the receiving app read access to the URI; assigning flags replaces any flags set
        // on the intent before.
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        activity.startActivity(intent)
    }

    override fun showProgress(progress: PaymentResult.PreOrderInfo) {
        // Shows the progress screen for the given pre-order info.
        activity.replaceFragment(
            fragment = PayTransferFragment.newInstance(progress),
            containerId = R.id.fragment_container,
            false,
        )
    }

    override fun showTransferResult(result: PaymentResult.PaymentExtra) {
        // Shows the transfer outcome, built from the payment extra.
        activity.replaceFragment(
            fragment = TransferResultFragment.newInstance(result),
            containerId = R.id.fragment_container,
            false,
        )
    }

    override fun showPaymentResult(result: PaymentProcessResult) {
        // Uses the flow Result type, imported as PaymentProcessResult, unlike the two result2
        // types used above.
        activity.replaceFragment(
            fragment = PaymentResultFragment.newInstance(result),
            containerId = R.id.fragment_container,
            false,
        )
    }
}
