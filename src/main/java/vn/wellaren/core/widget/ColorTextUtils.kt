/*
 * Maps the enum's integer codes to ARGB color values for text. Codes 0 to 2 read fixed color
 * resources; codes 3 to 6 resolve attributes of the context's theme, with the highlight color
 * falling back to the main color and the main color falling back to the py_colorPrimary resource.
 * Any other code yields py_colorBlack.
 */
package vn.wellaren.core.widget

import android.content.Context
import android.os.Build
import android.util.TypedValue

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import vn.wellaren.core.R

/**
 * code is the value getColor matches against, so each constant's code must stay distinct.
 */
enum class ColorTextUtils constructor(val code: Int) {
    TEXT_NORMAL(0),
    TEXT_LIGHT(1),
    TEXT_WHITE(2),
    TEXT_MAIN(3),
    TEXT_HIGHLIGHT(4),
    TEXT_TOOLBAR_TITLE (5),
    TEXT_TOOLBAR_SUBTITLE (6)
    ;

    companion object {

        /**
         * Get color from WELLAREN Resource
         */
        @JvmStatic
        fun getColor(context: Context, colorIndex: Int): Int {
            //INIT FIRST COLOR ID
            var colorId = R.color.py_colorBlack
            // Fixed colors only set colorId and fall through to the resource lookup, while theme
            // colors return directly from their branch.
            when (colorIndex) {
                TEXT_NORMAL.code -> colorId = R.color.py_colorBlack
                TEXT_LIGHT.code -> colorId = R.color.py_colorLight
                TEXT_WHITE.code -> colorId = R.color.py_colorWhite
                TEXT_MAIN.code -> return getThemeMainColor(context)
                TEXT_HIGHLIGHT.code -> return getThemeHighlightColor(context)
                TEXT_TOOLBAR_TITLE .code-> return getThemeToolbarTitleColor(context)
                TEXT_TOOLBAR_SUBTITLE.code -> return getThemeToolbarSubtitleColor(context)
            }

            return getResourceColor(context, colorId)
        }

        /**
         * Return color from resources
         */
        @JvmStatic
        @ColorInt
        fun getResourceColor(context: Context, @ColorRes colorId: Int): Int {
            return ContextCompat.getColor(context, colorId)
        }

        /**
         * getThemeHighlightColor
         * Get theme highlighted color.
         */
        @JvmStatic
        @ColorInt
        fun getThemeHighlightColor(context: Context): Int {
            val outValue = TypedValue()
            val mainColor: Int
            // Passing true follows references so data holds the final value; example: a theme
            // without py_colorHighlight gets its primary color instead.
            if (context.theme.resolveAttribute(R.attr.py_colorHighlight, outValue, true)) {
                mainColor = outValue.data
            } else {
                mainColor = getThemeMainColor(context);
            }

            return mainColor
        }

        /**
         * getThemeMainColor
         * Get theme main color.
         */
        @JvmStatic
        @ColorInt
        fun getThemeMainColor(context: Context): Int {
            val outValue = TypedValue()

            // Below Lollipop the attribute is looked up by name in the app package; getIdentifier
            // returns 0 when it is absent, so resolution fails and the Wellaren primary color is
            // used.
            val colorId: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                android.R.attr.colorPrimary;
            } else {
                context.resources.getIdentifier(
                    "colorPrimary",
                    "attr", context.packageName
                )
            }
            val primaryColor: Int
            // When the theme does not define the attribute, the py_colorPrimary resource is used
            // regardless of API level.
            if (context.theme.resolveAttribute(colorId, outValue, true)) {
                primaryColor = outValue.data
            } else {
                primaryColor = getResourceColor(context, R.color.py_colorPrimary)
            }
            return primaryColor
        }

        @JvmStatic
        @ColorInt
        fun getThemeToolbarSubtitleColor(context: Context): Int {
            val outValue = TypedValue()
            // Without the attribute the result is -1, which as an ARGB int is opaque white; no
            // resource fallback is tried.
            return if (context.theme.resolveAttribute(R.attr.py_colorToolbarSubtitle, outValue, true)) outValue.data else -1
        }

        @JvmStatic
        @ColorInt
        fun getThemeToolbarTitleColor(context: Context): Int {
            val outValue = TypedValue()
            // Same rule as the subtitle: -1, opaque white, when the theme lacks the attribute.
            return if (context.theme.resolveAttribute(R.attr.py_colorToolbarTitle, outValue, true)) outValue.data else -1
        }
    }
}
