/*
 * Turns amounts into text with thousands grouped by dots and no fraction digits, followed by a
 * space and a currency unit read from a string resource, and turns text back into a Double. Each
 * public format overload sends its number through the matching private toCurrency, then joins it
 * to the unit from getCurrencyUnit.
 */
package vn.wellaren.core.util

import android.content.res.Resources
import android.text.Spanned
import android.text.TextUtils
import androidx.core.text.HtmlCompat
import java.text.DecimalFormat
import vn.wellaren.core.R

object CurrencyUtils {
    /**
     * The pattern keeps no decimals, so fractions are rounded away; toCurrency then swaps commas
     * for dots, so 1234567.0 becomes 1.234.567.
     */
    @JvmField
    val formatter = DecimalFormat("#,###")
    @JvmField
    val CURRENCY_UNIT = R.string.py_text_money_currency_unit

    private fun getCurrencyUnit(resource: Resources): Spanned {
        // The resource text is read as HTML, and String.format keeps only its plain text, so any
        // styling is dropped.
        return HtmlCompat.fromHtml(resource.getString(CURRENCY_UNIT), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    private fun toCurrency(currency: Double): String {
        return formatter.format(currency).replace(',', '.')
    }

    private fun toCurrency(currency: Float): String {
        return formatter.format(currency.toDouble()).replace(',', '.')
    }

    private fun toCurrency(currency: Int): String {
        return formatter.format(currency.toLong()).replace(',', '.')
    }

    private fun toCurrency(currency: Long): String {
        return formatter.format(currency).replace(',', '.')
    }

    fun format(resource: Resources, currency: Double): String {
        return String.format("%s %s", toCurrency(currency), getCurrencyUnit(resource))
    }

    fun format(resource: Resources, currency: Float): String {
        return String.format("%s %s", toCurrency(currency), getCurrencyUnit(resource))
    }

    fun format(resource: Resources, currency: Int): String {
        return String.format("%s %s", toCurrency(currency), getCurrencyUnit(resource))
    }

    fun format(resource: Resources, currency: Long): String {
        return String.format("%s %s", toCurrency(currency), getCurrencyUnit(resource))
    }

    fun getDouble(money: String): Double {
        try {
            if (!TextUtils.isEmpty(money)) {
                return money.toDouble()
            }
        } catch (e: Exception) {
            return 0.0
        }

        return 0.0
    }
}
