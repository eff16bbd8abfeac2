/*
 * Turns an index into the supported-app list into an Observable of that app paired with its loaded
 * logo, or with null when loading fails.
 */
package app.payment.result2

import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import android.graphics.Bitmap
import vn.wellaren.paymentsdk.data.model.SupportedApp

class AppLogoLoader(
    private val context: TransferContext,
    private val apps: List<SupportedApp>
) : Function<Int, Observable<Pair<SupportedApp, Bitmap?>>> {

    override fun apply(index: Int): Observable<Pair<SupportedApp, Bitmap?>> {
        // The index must lie within apps; an out-of-range index throws here, before any Observable
        // is built.
        val app = apps[index]

        // Loads on the io scheduler; errors become (app, null), so this Observable never errors.
        return context.component.imageService.loadImage(app.logo)
            .subscribeOn(Schedulers.io())
            .map(SupportedAppBitmapMapper(app))
            .onErrorReturn(SupportedAppErrorMapper(app))
    }
}
