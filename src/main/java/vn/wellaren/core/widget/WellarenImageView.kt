/*
 * Image view that recolors its drawable according to the current drawable state. The tint state
 * list comes from XML attributes, or from the default state resource when none is set. On every
 * state change with a stateful tint, the color for the current state chooses one of four outcomes:
 * a grayscale filter, a plain tint, the theme main color, or no filter.
 */
package vn.wellaren.core.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import vn.wellaren.core.R

class WellarenImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var tint: ColorStateList? = null
    private var backgroundFilter = false

    /**
     * A saturation of 0 maps every pixel to gray. The lazy delegate builds this filter once, on
     * first use.
     */
    private val saturationFilter: ColorFilter by lazy {
        val matrix = ColorMatrix()
        matrix.setSaturation(0.0f)
        ColorMatrixColorFilter(matrix)
    }

    private var useSaturationEffect = true

    init {
        init(context, attrs, defStyleAttr)
    }

    private fun enableColorFilter() {
        // getColorForState returns 0 when no state in the list matches.
        var defaultColor = tint?.getColorForState(drawableState, 0) as Int
        // Trace: with a non-zero color and saturation on, the view turns gray. With a non-zero
        // color and saturation off, it falls through and tints with that color. With 0 and
        // backgroundFilter, it uses the theme main color. With 0 otherwise, it clears the filter.
        when {
            defaultColor != 0 -> {
                if (useSaturationEffect) {
                    colorFilter = saturationFilter
                    return
                }
            }
            backgroundFilter -> defaultColor = ColorTextUtils.getThemeMainColor(context)
            else -> {
                clearColorFilter()
                return
            }
        }
        setColorFilter(defaultColor)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.WellarenImageView, defStyle, 0)

        tint = typedArray.getColorStateList(R.styleable.WellarenImageView_py_tintColorStates)
        useSaturationEffect = typedArray.getBoolean(R.styleable.WellarenImageView_py_useSaturationEffect, true)
        backgroundFilter = typedArray.getBoolean(R.styleable.WellarenImageView_py_backgroundFilter, false)
        typedArray.recycle()

        if (tint == null)
            tint = ContextCompat.getColorStateList(context, R.drawable.py_state_image_view)

        // Applies the theme color at once, but only if a drawable is already set from XML at this
        // point.
        if (drawable != null && backgroundFilter) setColorFilter(ColorTextUtils.getThemeMainColor(context))
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // A tint that is not stateful leaves the current filter untouched.
        if (tint?.isStateful == true) enableColorFilter()
    }
}
