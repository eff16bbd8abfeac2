/*
 * Loads the logo for a payment token, supported app or bank on the IO scheduler as an optional
 * bitmap, and other items give an empty stream. Load errors become an Optional holding null, so
 * one failed logo yields an empty item instead of an error.
 */
package app.checkout.payment

import android.graphics.Bitmap
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import vn.wellaren.core.ext.asOptional
import vn.wellaren.core.ext.toGrayscale
import vn.wellaren.core.util.Optional
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.SupportedApp

class ImageLoaderMapper(private val source: PaymentOptionSource) : Function<Any, Observable<Optional<Bitmap>>> {

    override fun apply(item: Any): Observable<Optional<Bitmap>> {

        val observable = when {
            item is PaymentToken || item is SupportedApp -> {
                // The type is tested again because the combined condition gives no smart cast; the
                // else branch cannot be reached after the outer check.
                val logo = when (item) {
                    is PaymentToken -> item.logoUrl
                    is SupportedApp -> item.logo
                    else -> ""
                }
                source.imageService.loadImage(logo)
                    .subscribeOn(Schedulers.io())
                    .map(BitmapOptionalMapper)
            }

            item is Bank -> {
                source.imageService.loadImage(item.logoUrl).subscribeOn(Schedulers.io()).map { image ->
                    (if (!item.validMinAmountInstallment || !item.validMaxAmountInstallment) image.toGrayscale() else image)
                        .let { Optional<Bitmap>(it) }
                }
            }

            else -> Observable.empty()
        }

        // This covers every branch; the empty stream emits nothing, so the fallback never fires
        // for it.
        return observable.onErrorReturn(EmptyOptionalMapper)
    }
}
