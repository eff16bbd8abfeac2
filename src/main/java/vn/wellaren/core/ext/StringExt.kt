/*
 * Offers two text helpers: a name check that accepts only letters and spaces, and a formatter that
 * underlines a currency symbol only where it stands alone as a word.
 */
package vn.wellaren.core.ext

import android.text.SpannableString
import android.text.style.UnderlineSpan

/**
 * Null and empty input both pass, because the loop never runs; any digit or punctuation fails.
 */
fun String?.isValidName(): Boolean {
    this?.toCharArray()?.forEach { c ->
        if (!c.isLetter() && c != ' ') return false
    }
    return true
}

fun String?.underlineUnit(symbol: String = "đ"): CharSequence {
    val result = ArrayList<Int>()
    val str = this.orEmpty().trim()
    var i = 0
    while (i < str.length) {
        val char = str[i]
        // Only a one-character symbol can match. In "100 đ", the symbol is last at index 4 after a
        // space, so the span covers 4 to 5.
        if (char.toString() == symbol) {
            if (str.length == 1) {
                result.add(0)
            } else {
                if (i == 0) {
                    if (str[i + 1] == ' ') {
                        result.add(i)
                    }
                } else {
                    if (if (i == str.lastIndex) {
                            str[i - 1] == ' '
                        } else {
                            str[i - 1] == ' ' && str[i + 1] == ' '
                        }
                    ) {
                        result.add(i)
                    }
                }
            }
        }
        i++
    }
    return SpannableString(str).apply {
        result.forEach { setSpan(UnderlineSpan(), it, it + 1, 0) }
    }
}
