package vn.wellaren.core.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    @JvmField
    val simpleDateFormatter = SimpleDateFormat.getDateInstance() as SimpleDateFormat
    fun calculateMonthGap(date1: Date, date2: Date): Int {
        var count = 0
        val maxDate: Date
        val cal = Calendar.getInstance()
        if (date1.before(date2)) {
            cal.time = date1
            maxDate = date2
        } else {
            cal.time = date2
            maxDate = date1
        }
        // Counts months stepped from the earlier date until reaching or passing the later one; a
        // step that passes it is not a whole month. Jan 15 to Mar 20 steps three times and returns
        // 2, Jan 15 to Feb 15 returns 1 and equal dates return 0.
        while (cal.time.before(maxDate)) {
            cal.add(Calendar.MONTH, 1)
            count++
        }
        return if (cal.time.after(maxDate)) count - 1 else count
    }

    fun fromStringToDate(dateString: String?, pattern: String): Date? {
        if (dateString == null || dateString.isEmpty()) return null
        // A fresh formatter per call keeps the pattern local; an unparsable string is printed and
        // returns null, as does null or empty input.
        val format = SimpleDateFormat(pattern, Locale.getDefault())
        var date: Date? = null
        try {
            date = format.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return date
    }

    fun parse(date: Date?, pattern: String): String? {
        var result: String? = null
        if (date != null) {
            // Changes the pattern on the shared formatter, so calls on different threads take it in
            // turn.
            synchronized(simpleDateFormatter) {
                simpleDateFormatter.applyPattern(pattern)
                result = simpleDateFormatter.format(date)
            }
        }

        return result
    }

    /**
     * Patterns used with parse and fromStringToDate.
     */
    const val FORMAT_DD_MM_YY = "dd/MM/yy"
    const val FORMAT_MM_YY = "MM/yy"
    const val FORMAT_HH_MM_DD_MM_YYYY = "HH:mm dd/MM/yyyy"
}
