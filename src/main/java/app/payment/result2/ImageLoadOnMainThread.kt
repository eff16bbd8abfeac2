/*
 * Maps a logo URL to an Observable that loads the image through the activity component's image
 * service on the io scheduler and delivers the bitmap on the Android main thread.
 */
package app.payment.result2

import android.graphics.Bitmap
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class ImageLoadOnMainThread(
    private val context: TransferContext
) : Function<String, Observable<Bitmap>> {

    override fun apply(logoUrl: String): Observable<Bitmap> {
        return context.component.imageService.loadImage(logoUrl)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
