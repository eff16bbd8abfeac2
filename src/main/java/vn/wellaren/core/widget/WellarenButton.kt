/*
 * Makes a button that takes one of two looks, chosen by a styled boolean attribute when it is
 * built and open to change later through setNonBackground. In the first look it has no background,
 * and its text color follows the press, focus and enabled states. In the second it has white text
 * on a rounded background that changes with state, wrapped in a ripple on API 21 and up. Both
 * looks use three colors: the normal color from ColorTextUtils.getThemeHighlightColor, that color
 * darkened by 20% for pressed, and a color resource for disabled.
 */
package vn.wellaren.core.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import java.util.Arrays
import vn.wellaren.core.R

class WellarenButton : AppCompatButton {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        android.R.attr.buttonStyle
    )

    /**
     * Property initializers run right after the super call and before the constructor body. The
     * setNonBackground call below therefore sets the final value.
     */
    private var nonBackground = false

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // With null attrs, or with the attribute left unset, getBoolean returns the false default.
        // The value is read into a local before recycle(), so recycling it first is fine.
        context.obtainStyledAttributes(attrs, R.styleable.WellarenButton).apply {
            val isNon = getBoolean(R.styleable.WellarenButton_py_nonBackground, false)
            recycle()
            setNonBackground(isNon)
        }
    }

    private fun getAdaptiveRippleDrawable(
        normalColor: Int,
        pressedColor: Int,
        disabledColor: Int
    ): Drawable {
        // Before API 21 no ripple is available, so the plain state list is used as the background.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val rippleColor = ColorStateList.valueOf(
                ColorTextUtils.getResourceColor(
                    context,
                    R.color.py_colorRipple
                )
            )
            val stateListDrawable = getStateListDrawable(normalColor, pressedColor, disabledColor)
            // The mask holds the ripple inside the same 16 px rounded corners as the background
            // shapes.
            val rippleMask = getRippleMask(pressedColor)
            RippleDrawable(rippleColor, stateListDrawable, rippleMask)
        } else {
            getStateListDrawable(normalColor, pressedColor, disabledColor)
        }
    }

    private fun getRippleMask(color: Int): Drawable {
        // RoundRectShape needs 8 values, an x and a y radius for each of the four corners. The
        // null inset and inner radii make the shape solid.
        val outerRadii = FloatArray(8)
        Arrays.fill(outerRadii, 16F)
        val r = RoundRectShape(outerRadii, null, null)
        val shapeDrawable = ShapeDrawable(r)
        shapeDrawable.paint.color = color
        return shapeDrawable
    }

    private fun getStateColors(
        normalColor: Int,
        pressedColor: Int,
        disabledColor: Int
    ): ColorStateList {
        var shape = GradientDrawable()
        shape.setColor(normalColor)
        shape.cornerRadius = 16F
        val pressedShape = GradientDrawable()
        pressedShape.setColor(pressedColor)
        pressedShape.cornerRadius = 16F
        val disabledShape = GradientDrawable()
        disabledShape.setColor(disabledColor)
        disabledShape.cornerRadius = 16F

        // A ColorStateList returns the color of the first state set that matches, in this order. A
        // pressed, focused or activated button gets pressedColor even if it is disabled. Every
        // view is either enabled or not, so the last two entries cover all remaining cases.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_activated),
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_enabled)
        )

        val colors = intArrayOf(
            pressedColor,
            pressedColor,
            pressedColor,
            disabledColor,
            normalColor
        )
        val colorStateList = ColorStateList(states, colors)
        return colorStateList
    }

    private fun getStateListDrawable(
        normalColor: Int,
        pressedColor: Int,
        disabledColor: Int
    ): StateListDrawable {
        var shape = GradientDrawable()
        shape.setColor(normalColor)
        shape.cornerRadius = 16F
        val pressedShape = GradientDrawable()
        pressedShape.setColor(pressedColor)
        pressedShape.cornerRadius = 16F
        val disabledShape = GradientDrawable()
        disabledShape.setColor(disabledColor)
        disabledShape.cornerRadius = 16F

        val states = StateListDrawable()
        // StateListDrawable also picks the first matching entry in the order added, so these
        // entries follow the same order as the color list above.
        states.addState(intArrayOf(android.R.attr.state_pressed), pressedShape)
        states.addState(intArrayOf(android.R.attr.state_focused), pressedShape)
        states.addState(intArrayOf(android.R.attr.state_activated), pressedShape)
        states.addState(intArrayOf(-android.R.attr.state_enabled), disabledShape)
        states.addState(intArrayOf(android.R.attr.state_enabled), shape)
        return states
    }

    /**
     * Each RGB channel is scaled by 1 - factor and truncated, and alpha is kept. For example, with
     * factor 0.2 a channel of 200 becomes (200 * 0.8).toInt() = 160.
     */
    private fun makeColorDarker(color: Int, factor: Float): Int {
        val a = Color.alpha(color)
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        val f = 1.0F - factor

        return Color.argb(
            a,
            maxOf((r * f).toInt(), 0),
            maxOf((g * f).toInt(), 0),
            maxOf((b * f).toInt(), 0)
        )
    }

    /**
     * The colors are read again on every call, so calling this after a theme change picks up the
     * new values.
     */
    fun setNonBackground(isNon: Boolean) {
        nonBackground = isNon
        val normalColor = ColorTextUtils.getThemeHighlightColor(context)
        val pressedColor = makeColorDarker(normalColor, 0.2F)
        val disabledColor = ColorTextUtils.getResourceColor(context, R.color.py_colorDisabled)
        if (nonBackground) {
            setBackgroundDrawable(null)
            setTextColor(getStateColors(normalColor, pressedColor, disabledColor))
        } else {
            // Only building the background sits inside the try. Any exception there is rethrown as
            // a RuntimeException about missing theme colors, while the color lookups above it are
            // outside the try.
            try {
                setTextColor(Color.WHITE)
                setBackgroundDrawable(getAdaptiveRippleDrawable(normalColor, pressedColor, disabledColor))
            } catch (e: Exception) {
                throw RuntimeException("Application has not been set some config colors. Please check your theme style and fill some needed colors.")
            }
        }
    }

}
