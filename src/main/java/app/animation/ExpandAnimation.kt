/*
 * Grows a view's height linearly from zero toward the target height. On the final frame it
 * switches to WRAP_CONTENT, so the view then measures itself.
 */
package app.animation

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

class ExpandAnimation(
    private val animatedView: View,
    private val targetHeight: Int
) : Animation() {
    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // Example: a target of 300 at time 0.5 gives 150 pixels.
        animatedView.layoutParams.height = if (interpolatedTime == 1f) {
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            (targetHeight * interpolatedTime).toInt()
        }
        animatedView.requestLayout()
    }
}
