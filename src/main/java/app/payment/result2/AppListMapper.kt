package app.payment.result2

import android.graphics.Bitmap
import io.reactivex.functions.Function
import app.payment.transfer.state.PaymentAction
import vn.wellaren.paymentsdk.data.model.SupportedApp

/**
 * First element is the supported app, second element is its logo
 */
object AppListMapper : Function<List<Pair<SupportedApp, Bitmap?>>, PaymentAction> {

    /**
     * Wraps the app and logo pairs in one action; a null logo means its load failed.
     */
    override fun apply(images: List<Pair<SupportedApp, Bitmap?>>): PaymentAction {
        return PaymentAction.ShowImages(images)
    }
}
