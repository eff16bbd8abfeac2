/*
 * Checks card and identification numbers against comma-separated prefix lists from CardSetting,
 * masks an email for display, and strips spaces and dashes from card numbers.
 */
package app.payment.util

import android.text.TextUtils
import app.transfer.di.logError
import vn.wellaren.core.util.Ln
import vn.wellaren.paymentsdk.data.model.CardSetting

/** Card and email validation and formatting helpers. */
object CardValidator {
    /** Returns true if the card number starts with one of the prefixes or prefix ranges listed in the setting's ban number. */
    fun isCardInBank(cardNumber: String, setting: CardSetting?): Boolean {
        if (setting == null) return false
        val ban = setting.banNumber ?: return false
        if (ban.isEmpty()) return false
        // Spaces are removed before splitting, so "9704, 4000-4003" gives the tokens "9704" and
        // "4000-4003".
        val tokens = ban.toString().replace(" ", "").split(",")
        for (token in tokens) {
            val range = token.split("-")
            // A token with exactly one dash is read as a numeric range. Any other token is
            // compared as a plain text prefix.
            if (range.size == 2) {
                var start = range[0].toInt()
                val end = range[1].toInt()
                // The range end is inclusive: "4000-4003" tests prefixes 4000 to 4003. A
                // non-numeric bound throws NumberFormatException.
                while (start <= end) {
                    if (cardNumber.startsWith(start.toString())) return true
                    start++
                }
            } else if (cardNumber.startsWith(range[0])) {
                return true
            }
        }
        return false
    }

    fun maskEmail(email: String): String {
        var result = ""
        if (!TextUtils.isEmpty(email)) {
            try {
                val mail = email.trim()
                val mail1 = mail.split(Regex("@"))
                var maskedMail = ""
                if (mail1[0].length > 3) {
                    maskedMail = mail1[0].substring(0, 3) + "***@"
                } else {
                    maskedMail = mail1[0].first().toString() + "***" + "@"
                }
                maskedMail += mail1[1]
                result = maskedMail
            } catch (e: Exception) {
                Ln.logError(e)
            }
        }
        return result
    }

    fun splitCsv(input: String?): Array<String> {
        val arr = input ?: ""
        return arr.split(",").toTypedArray()
    }

    /**
     * A null identification is compared as an empty string. Each comma-separated entry of
     * identificationNumber is tested as a prefix, and the first match returns true.
     */
    fun matchesIdPrefix(setting: CardSetting, identification: String?): Boolean {
        val parts = splitCsv(setting.identificationNumber)
        for (p in parts) {
            val pattern = p
            if ((identification ?: "").startsWith(pattern)) return true
        }
        return false
    }

    /**
     * Trims and removes every space and dash, so " 4000 1234-5678 " gives "400012345678".
     */
    fun normalizeCardNumber(cardNumber: String): String = cardNumber.trim().replace(" ", "").replace("-", "")
}
