/*
 * Rx map step that wraps a loaded bitmap in a ShowLogo payment action.
 */
package app.payment.result2

import android.graphics.Bitmap
import io.reactivex.functions.Function
import app.payment.transfer.state.PaymentAction

object BitmapResultMapper : Function<Bitmap, PaymentAction> {

    override fun apply(bitmap: Bitmap): PaymentAction {
        return PaymentAction.ShowLogo(bitmap)
    }
}
