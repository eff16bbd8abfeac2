/*
 * Accepts a phone number only if it has exactly ten characters, the first being 0; the other
 * characters go unchecked.
 */
package app.payment.card.validation

import java.util.concurrent.Callable

class PhoneValidator(private val phone: String) : Callable<Boolean> {
    override fun call(): Boolean = isZeroPrefixed()

    private fun isZeroPrefixed(): Boolean = phone.run {
        length == 10 && startsWith("0")
    }
}
