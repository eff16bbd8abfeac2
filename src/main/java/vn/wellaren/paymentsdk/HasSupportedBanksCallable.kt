package vn.wellaren.paymentsdk

import java.util.concurrent.Callable

import vn.wellaren.paymentsdk.data.model.PaymentMethod

/**
 * Wraps the method's flag so it can be evaluated lazily.
 */
internal class HasSupportedBanksCallable(private val method: PaymentMethod) : Callable<Boolean> {
    override fun call(): Boolean = method.hasSupportedBanks
}
