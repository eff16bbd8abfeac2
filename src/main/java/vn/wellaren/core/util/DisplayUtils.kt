package vn.wellaren.core.util

import android.content.res.Resources

/**
 * Converts density-independent pixels to pixels with the system display density.
 */
fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
