/*
 * Error fallback that discards the throwable and yields an Optional holding null instead of a
 * bitmap.
 */
package app.checkout.payment

import android.graphics.Bitmap
import io.reactivex.functions.Function
import vn.wellaren.core.util.Optional

object EmptyOptionalMapper : Function<Throwable, Optional<Bitmap>> {

    override fun apply(it: Throwable): Optional<Bitmap> {

        return Optional(null)
    }
}
