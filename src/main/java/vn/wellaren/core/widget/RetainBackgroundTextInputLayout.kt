/*
 * TextInputLayout subclass that keeps the color filter on the edit text's background when the
 * layout's drawable state or error changes. Each override reads the filter, lets the superclass
 * run, then puts the saved filter back. This undoes whatever filter the superclass set in between.
 */
package vn.wellaren.core.widget

import android.content.Context
import android.graphics.ColorFilter
import android.util.AttributeSet

import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.material.textfield.TextInputLayout

// Keeps the edit text background's color filter when the drawable state or the error changes.
internal class RetainBackgroundTextInputLayout(context: Context, attrs: AttributeSet?) : TextInputLayout(context, attrs) {

    /**
     * Returns null when there is no edit text or it has no background, so a later restore has
     * nothing to bring back.
     */
    private fun getBackgroundDefaultColorFilter(): ColorFilter? {
        return if (editText?.background == null) null
        else DrawableCompat.getColorFilter(editText!!.background)
    }

    private fun updateBackgroundColorFilter(colorFilter: ColorFilter?) {
        // If the background was removed since the read, nothing is written. A saved null on a
        // present background clears its filter.
        if (editText?.background != null) {
            editText?.background?.colorFilter = colorFilter
        }
    }

    override fun drawableStateChanged() {
        // The filter must be read before the superclass call, because that call is what may
        // replace it.
        val defaultColor = getBackgroundDefaultColorFilter()
        super.drawableStateChanged()
        updateBackgroundColorFilter(defaultColor)
    }

    override fun setError(errorText: CharSequence?) {
        val defaultColor = getBackgroundDefaultColorFilter()
        super.setError(errorText)
        updateBackgroundColorFilter(defaultColor)
    }
}
