/*
 * Decodes a QRPay's base64 data into a bitmap and wraps it in a ShowQrCode action.
 */
package app.payment.result2

import android.graphics.BitmapFactory
import android.util.Base64
import io.reactivex.functions.Function
import app.payment.transfer.state.PaymentAction
import vn.wellaren.paymentsdk.data.model.QRPay

object QrCodeDecoder : Function<QRPay, PaymentAction> {

    override fun apply(pay: QRPay): PaymentAction {
        val bitmap = pay.run {
            val decodedBytes = Base64.decode(pay.data, Base64.DEFAULT)
            // BitmapFactory returns null when the bytes are not a decodable image, so the action
            // can carry null.
            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        }

        return PaymentAction.ShowQrCode(bitmap)
    }
}
