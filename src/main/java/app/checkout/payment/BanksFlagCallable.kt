/*
 * Defers reading the method's hasSupportedBanks flag until call and returns it as the result.
 */
package app.checkout.payment

import java.util.concurrent.Callable
import vn.wellaren.paymentsdk.data.model.PaymentMethod

class BanksFlagCallable(private val method: PaymentMethod) : Callable<Boolean> {

    override fun call(): Boolean {
        return method.hasSupportedBanks
    }
}
