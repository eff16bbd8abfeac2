/*
 * Click listener that copies the pre-order cash amount, formatted with the given view's resources
 * and zero when missing, through the fragment's amount mode, so only its digits reach the
 * clipboard.
 */
package app.payment.result2

import android.view.View

import app.payment.transfer.state.PayTransferViewState
import vn.wellaren.core.ext.orZero
import vn.wellaren.core.util.CurrencyUtils

class CopyAmountListener(private val view: View,
                         private val fragment: PayTransferFragment,
                         private val state: PayTransferViewState) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.copyToClipboard(
            CurrencyUtils.format(view.resources, state.preOrderResponse?.cashAmount.orZero()),
            true
        )
    }
}
