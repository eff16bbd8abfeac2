package app.payment.util

/**
 * Utility object for validating strings using the Luhn algorithm.
 */
object LuhnValidator {

    /** Returns true if string represents a number passing Luhn checksum. */
    fun isValidLuhn(s: String): Boolean {
        val num = s.replace(" ", "")
        val length = num.length
        // A single digit is rejected because it carries no check digit pairing.
        if (length < 2) return false

        for (char in num) {
            if (!char.isDigit()) return false
        }

        // Compute checksum.
        return num
            .reversed()
            .map { it.toString().toInt() }
            .mapIndexed { index, item -> if (index % 2 == 0) item else item * 2 }
            .sumOf { if (it > 9) it - 9 else it } % 10 == 0
    }
}
