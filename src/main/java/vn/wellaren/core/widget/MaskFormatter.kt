package vn.wellaren.core.widget

import java.text.ParseException

/**
 * Formats a value against a mask, in the manner of Swing's MaskFormatter (which Android lacks).
 *
 * Mask characters: `#` digit, `U` letter (made upper case), `L` letter (made lower case), `?` letter,
 * `A` letter or digit, `H` hex digit, `*` anything, `'` escapes the next character. Any other
 * character is a literal.
 */
class MaskFormatter(private val mask: String) {

    private var valueContainsLiteralCharacters = true

    private var placeholderCharacter = ' '

    fun setValueContainsLiteralCharacters(containsLiteralChars: Boolean) {
        valueContainsLiteralCharacters = containsLiteralChars
    }

    fun setPlaceholderCharacter(placeholder: Char) {
        placeholderCharacter = placeholder
    }

    /**
     * Places the characters of [value] into the mask. Unfilled slots get the placeholder character;
     * characters beyond the mask are dropped.
     *
     * @throws ParseException when a character does not fit its slot; errorOffset is its index in
     * the value.
     */
    @Throws(ParseException::class)
    fun valueToString(value: Any?): String? {
        // A null value formats as empty text, giving only literals and placeholders.
        val text = value?.toString() ?: ""
        val result = StringBuilder()
        var index = 0
        var i = 0
        while (i < mask.length) {
            var maskChar = mask[i]
            // The literal flag is set before the escape is resolved, so an escaped mask character
            // such as '# is kept as a literal.
            val literal = maskChar == '\'' || maskChar !in MASK_CHARACTERS
            // A quote at the very end of the mask has nothing to escape and is appended as a
            // literal quote.
            if (maskChar == '\'' && i + 1 < mask.length) {
                maskChar = mask[++i]
            }
            if (literal) {
                result.append(maskChar)
                // A value that holds the literals must hold this one at this place.
                if (valueContainsLiteralCharacters && index < text.length) {
                    if (text[index] != maskChar) throw ParseException("Invalid character: ${text[index]}", index)
                    index++
                }
            } else if (index < text.length) {
                val c = text[index]
                // errorOffset is the index in the value, not in the mask.
                if (!isValid(maskChar, c)) throw ParseException("Invalid character: $c", index)
                result.append(
                    when (maskChar) {
                        'U' -> c.uppercaseChar()
                        'L' -> c.lowercaseChar()
                        else -> c
                    }
                )
                index++
            } else {
                result.append(placeholderCharacter)
            }
            i++
        }
        return result.toString()
    }

    private fun isValid(maskChar: Char, c: Char): Boolean = when (maskChar) {
        '#' -> c.isDigit()
        'U', 'L', '?' -> c.isLetter()
        'A' -> c.isLetterOrDigit()
        'H' -> c.isDigit() || c.lowercaseChar() in 'a'..'f'
        else -> true
    }

    private companion object {
        const val MASK_CHARACTERS = "#ULA?H*"
    }
}
