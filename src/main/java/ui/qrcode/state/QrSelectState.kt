/*
 * Two state shapes for the screen share a nullable payment wrapper and a sparse array of bitmap
 * lists keyed by int, and OrderInfoState also holds the order-info response. defaultState is a
 * single QrWrapperState with default values. Because BitmapMapping writes into the array in place,
 * states copied from one another share it.
 */
package ui.qrcode.state

import android.graphics.Bitmap
import android.util.SparseArray
import app.payment.flow.InputPaymentInfo as PaymentInfo
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse

sealed class QrSelectState {
    abstract val wrapper: PaymentInfo?
    abstract val sparseArray: SparseArray<List<Pair<Int?, Bitmap?>>>

    data class OrderInfoState(
        override val wrapper: PaymentInfo? = null,
        override val sparseArray: SparseArray<List<Pair<Int?, Bitmap?>>> = SparseArray(),
        val orderInfoResponse: GetOrderInfoResponse? = null
    ) : QrSelectState()

    data class QrWrapperState(
        override val wrapper: PaymentInfo? = null,
        override val sparseArray: SparseArray<List<Pair<Int?, Bitmap?>>> = SparseArray()
    ) : QrSelectState()

    companion object {
        val defaultState = QrWrapperState()
    }
}
