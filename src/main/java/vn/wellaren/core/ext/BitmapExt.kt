/*
 * Makes a grayscale copy of a bitmap by drawing it through a zero-saturation color filter; null
 * input gives null.
 */
package vn.wellaren.core.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint

fun Bitmap?.toGrayscale(): Bitmap? {
    if (this == null) return null
    // The copy has the source's size and pixel config, and the source itself is left unchanged.
    val bmpGrayscale = Bitmap.createBitmap(width, height, config)
    val c = Canvas(bmpGrayscale)
    val paint = Paint()
    val cm = ColorMatrix()
    cm.setSaturation(0f)
    val f = ColorMatrixColorFilter(cm)
    paint.colorFilter = f
    c.drawBitmap(this, 0f, 0f, paint)
    c.setBitmap(null)
    return bmpGrayscale
}
