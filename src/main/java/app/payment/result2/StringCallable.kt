/*
 * Callable that returns the string given at construction on every call.
 */
package app.payment.result2

import java.util.concurrent.Callable

class StringCallable(private val value: String) : Callable<String> {

    override fun call(): String {
        return value
    }
}
