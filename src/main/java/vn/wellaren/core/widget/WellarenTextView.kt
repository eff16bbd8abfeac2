/*
 * Text view that applies two custom attributes at construction. One is an optional text color
 * value resolved through ColorTextUtils.getColor. The other is a flag that tints the background
 * with ColorTextUtils.getThemeMainColor using SRC_ATOP. The default style is the platform
 * textViewStyle.
 */
package vn.wellaren.core.widget

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import vn.wellaren.core.R

class WellarenTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        context.obtainStyledAttributes(attrs, R.styleable.WellarenTextView).apply {
            // -1 marks an absent attribute, so the text color from the style is kept.
            val textColor = (getInt(R.styleable.WellarenTextView_py_textColor, -1))
            if (textColor != -1) setTextColor(ColorTextUtils.getColor(context, textColor))

            // Only a background that already exists at construction gets the filter.
            background?.let { drawable ->
                if (getBoolean(R.styleable.WellarenTextView_py_backgroundFilter, false)) {
                    // BlendModeColorFilter exists from API 29 (Q). Older devices use the
                    // deprecated PorterDuff overload, which gives the same SRC_ATOP result.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        drawable.colorFilter = BlendModeColorFilter(
                            ColorTextUtils.getThemeMainColor(context),
                            BlendMode.SRC_ATOP
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        drawable.setColorFilter(
                            ColorTextUtils.getThemeMainColor(context),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                }
            }
            // Recycled after all reads, since TypedArray instances are pooled.
            recycle()
        }
    }
}
