/*
 * Checks LuhnValidator.isValidLuhn: the check digit must match, groups may be separated by spaces
 * but not dashes, and the single digit "0" is refused.
 */
package app.payment.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LuhnValidatorTest {

    @Test
    fun acceptsCardNumbersWithAValidCheckDigitAndRejectsOthers() {
        assertTrue(LuhnValidator.isValidLuhn("4111 1111 1111 1111"))
        assertTrue(LuhnValidator.isValidLuhn("9704000000000018"))
        assertFalse(LuhnValidator.isValidLuhn("4111111111111112"))
        assertFalse(LuhnValidator.isValidLuhn("4111-1111-1111-1111"))
        assertFalse(LuhnValidator.isValidLuhn("0"))
    }
}
