/*
 * Error fallback that discards the throwable and yields an empty bank list instead.
 */
package app.checkout.payment

import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.Bank

object EmptyBankListMapper : Function<Throwable, List<Bank>> {

    override fun apply(it: Throwable): List<Bank> {

        return emptyList()
    }
}
