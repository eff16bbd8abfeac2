/*
 * Tags each loaded Bitmap with the index fixed at construction, forming an index-bitmap pair.
 */
package app.payment.qrselect

import android.graphics.Bitmap
import io.reactivex.functions.Function

internal class BitmapPairMapper(
    private val index: Int?,
) : Function<Bitmap, Pair<Int?, Bitmap?>> {
    override fun apply(t: Bitmap) =
        index to t
}
