/*
 * Loads one app's logo on the io scheduler and emits it paired with the given index. If the load
 * fails, onErrorReturn emits that same index with a null Bitmap instead, so one failed logo does
 * not end the surrounding stream.
 */
package app.payment.qrselect

import android.graphics.Bitmap
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import vn.wellaren.paymentsdk.data.model.SupportedApp

internal class LoadLogoMapper(
    private val deps: QrSelectDeps,
) : Function<Pair<Int?, SupportedApp>, Observable<Pair<Int?, Bitmap?>>> {
    override fun apply(pair: Pair<Int?, SupportedApp>): Observable<Pair<Int?, Bitmap?>> {
        val (index, app) = pair

        return deps.imageService.loadImage(app.logo)
            .subscribeOn(Schedulers.io())
            .map(BitmapPairMapper(index = index))
            .onErrorReturn(ErrorToNullPairMapper(index = index))
    }
}
