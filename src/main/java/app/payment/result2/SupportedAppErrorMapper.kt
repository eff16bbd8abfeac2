/*
 * Turns any load error into the app paired with a null logo, so AppLogoLoader's stream emits
 * instead of failing.
 */
package app.payment.result2

import android.graphics.Bitmap
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.SupportedApp

class SupportedAppErrorMapper(private val app: SupportedApp) : Function<Throwable, Pair<SupportedApp, Bitmap?>> {

    override fun apply(t: Throwable): Pair<SupportedApp, Bitmap?> {
        return app to null
    }
}
