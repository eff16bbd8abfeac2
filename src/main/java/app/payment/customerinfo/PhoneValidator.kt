/*
 * Valid means exactly 10 characters starting with 0: "0912345678" passes, while "912345678" fails.
 */
package app.payment.customerinfo

import java.util.concurrent.Callable

class PhoneValidator(val phone: String) : Callable<Boolean> {

    override fun call(): Boolean = isValidPhone()

    fun isValidPhone(): Boolean {
        return phone.length == 10 && phone.startsWith("0")
    }

}
