/*
 * Turns any error into the stored index paired with a null Bitmap, so the stream keeps going.
 */
package app.payment.qrselect

import android.graphics.Bitmap
import io.reactivex.functions.Function

internal class ErrorToNullPairMapper(
    private val index: Int?,
) : Function<Throwable, Pair<Int?, Bitmap?>> {
    override fun apply(e: Throwable): Pair<Int?, Bitmap?> =
        index to null
}
