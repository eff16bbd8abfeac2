/*
 * Actions of the QR selection screen: three carry data that the reducer writes into state, while
 * BackAction and CloseAction leave state as it is. Those two return false from isInterrupted, and
 * SetBitmapsAction, which also implements ActionMarker, returns true.
 */
package ui.qrcode.state

import android.graphics.Bitmap
import app.core.mvi.ActionMarker
import app.payment.flow.InputPaymentInfo as PaymentInfo
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse

sealed class QrSelectAction {
    class SetOrderInfoAction(val orderInfoResponse: GetOrderInfoResponse) : QrSelectAction()
    class SetBitmapsAction(val key: Int, val bitmaps: List<Pair<Int?, Bitmap?>>) : QrSelectAction(), ActionMarker {
        // Goes on to the store: the reducer keeps the loaded logos under key.
        override fun isInterrupted(): Boolean = true
    }

    class QrWrapperAction(val wrapper: PaymentInfo) : QrSelectAction()
    object BackAction : QrSelectAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    object CloseAction : QrSelectAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }
}
