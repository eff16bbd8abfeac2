/*
 * Keeps only banks whose logo URL is non-empty, so no load starts for a bank without one.
 */
package app.payment.card.validation

import io.reactivex.functions.Predicate
import vn.wellaren.paymentsdk.data.model.Bank

object BankLogoFilter : Predicate<Bank> {
    override fun test(bank: Bank): Boolean {
        return bank.logoUrl.isNotEmpty()
    }
}
