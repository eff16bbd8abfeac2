/*
 * Animation listener that runs the optional end action when the animation ends. Start and repeat
 * events do nothing, and a null action is skipped.
 */
package app.animation

import android.view.animation.Animation

class CollapseAnimationListener(
    private val endAction: (() -> Unit)?
) : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation?) {
        endAction?.invoke()
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationStart(animation: Animation?) {
    }

}
