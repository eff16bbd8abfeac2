/*
 * Wraps each loaded bitmap in an Optional, matching the type of the empty fallback used on load
 * errors.
 */
package app.checkout.payment

import android.graphics.Bitmap
import io.reactivex.functions.Function
import vn.wellaren.core.ext.asOptional
import vn.wellaren.core.util.Optional

object BitmapOptionalMapper : Function<Bitmap, Optional<Bitmap>> {

    override fun apply(image: Bitmap): Optional<Bitmap> {

        return image.asOptional()
    }
}
