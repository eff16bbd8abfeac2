package vn.wellaren.core.util

import android.content.res.Resources
import vn.wellaren.core.R

/**
 * In formatDays, days both picks the plural form and fills the format argument.
 */
object UiUtils {

    /**
     * A number of days as localized text, e.g. 1 gives "1 day" and 30 gives "30 days".
     */
    @JvmStatic
    fun formatDays(resources: Resources, days: Int): String =
        resources.getQuantityString(R.plurals.py_var_day, days, days)
}
