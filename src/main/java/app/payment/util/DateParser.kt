package app.payment.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Utility for parsing date strings.
 */
object DateParser {

    /**
     * Parse date string.
     * Returns null when empty, unparsable, or when its first two digits exceed 12.
     */
    fun parseDate(date: String?, pattern: String, locale: Locale): Date? {
        return if (date == null || date.isEmpty()) {
            null
        } else {
            // SimpleDateFormat is created per call because it is not thread-safe.
            val sdf = SimpleDateFormat(pattern, locale)
            try {
                // Only the first two characters are checked as a number, so "13/25" is rejected
                // while "1/25" fails to parse as a number and also returns null.
                return if (date.take(2).toInt() <= 12) sdf.parse(date) else null
            } catch (e: ParseException) {
                e.printStackTrace()
                return null
            } catch (e: NumberFormatException) {
                return null
            }
        }
    }
}
