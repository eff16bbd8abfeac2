/*
 * Checks an email as a Callable: empty passes, and otherwise Android's EMAIL_ADDRESS pattern must
 * match the whole string.
 */
package app.payment.card.validation

import android.util.Patterns
import java.util.concurrent.Callable

class EmailValidator(private val email: String) : Callable<Boolean> {
    override fun call(): Boolean = if (email.isNotEmpty()) {
        Patterns.EMAIL_ADDRESS.matcher(email).matches()
    } else true
}
