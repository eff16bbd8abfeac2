/*
 * Holds what the transfer payment screen draws: the pre-order response, payment method, amounts
 * and bitmaps. The Mapper builds a first state from PaymentResult.PreOrderInfo, and
 * PaymentActionReducer then fills images, qrImage and logo through copy.
 */
package app.payment.transfer.state

import android.graphics.Bitmap
import app.payment.result2.PaymentResult
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.SupportedApp

data class PayTransferViewState (
    val preOrderResponse: CreatePreOrderResponse?,
    val method: PaymentMethod? = PaymentMethod.Unknown(),
    val paidAmount: Double? = null,
    val images: List<Pair<SupportedApp, Bitmap?>> = emptyList(),
    val orderAmount: Double? = null,
    val qrImage: Bitmap? = null,
    val logo: Bitmap? = null
){
    companion object Mapper {
        /**
         * A null info makes every passed field null. images, qrImage and logo keep their defaults
         * here and are set later by the reducer.
         */
        fun fromPreOrderInfo(info: PaymentResult.PreOrderInfo?): PayTransferViewState {
            return PayTransferViewState(
                preOrderResponse = info?.preOrderResponse,
                method = info?.method,
                paidAmount = info?.paidAmount,
                orderAmount = info?.orderAmount)
        }
    }
}
