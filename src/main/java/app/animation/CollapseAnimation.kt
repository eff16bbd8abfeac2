/*
 * Shrinks a view's height linearly from its start height toward zero, then hides the view with
 * gone() on the final frame.
 */
package app.animation

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import vn.wellaren.core.ext.gone

class CollapseAnimation(
    private val animatedView: View,
    private val startHeight: Int
) : Animation() {
    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        if (interpolatedTime == 1f) {
            animatedView.gone()
        } else {
            // Example: a start height of 200 at time 0.25 gives 200 - 50 = 150 pixels.
            animatedView.layoutParams.height = startHeight - (startHeight * interpolatedTime).toInt()
            animatedView.requestLayout()
        }
    }
}
