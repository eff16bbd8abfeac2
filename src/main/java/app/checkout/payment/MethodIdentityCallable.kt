/*
 * Returns the method given at construction unchanged on every call, wrapping it as a callable.
 */
package app.checkout.payment

import java.util.concurrent.Callable
import vn.wellaren.paymentsdk.data.model.PaymentMethod

class MethodIdentityCallable(private val key: PaymentMethod) :  Callable<PaymentMethod> {

    override fun call(): PaymentMethod {
        return key
    }
}
