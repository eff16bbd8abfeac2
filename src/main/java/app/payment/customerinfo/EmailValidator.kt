/*
 * Empty email counts as valid; otherwise it must match Android's EMAIL_ADDRESS pattern.
 */
package app.payment.customerinfo

import android.util.Patterns
import java.util.concurrent.Callable

class EmailValidator(val email: String) : Callable<Boolean> {
    override fun call(): Boolean {
        return if (email.isEmpty()) true else Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
