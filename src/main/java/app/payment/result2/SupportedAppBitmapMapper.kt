/*
 * Pairs a successfully loaded bitmap with the app it was loaded for, forming AppLogoLoader's
 * success result.
 */
package app.payment.result2

import android.graphics.Bitmap
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.SupportedApp

class SupportedAppBitmapMapper(private val app: SupportedApp) : Function<Bitmap, Pair<SupportedApp, Bitmap?>> {

    override fun apply(bitmap: Bitmap): Pair<SupportedApp, Bitmap?> {
        return app to bitmap
    }
}
