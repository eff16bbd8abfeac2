/*
 * Used as a flatMap step: for an Installment method it streams the banks through
 * InstallmentBankMapper to set their validity flags and gathers them back into one Single list.
 * For any other method the list is passed on unchanged.
 */
package app.transfer.di

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod

/**
 * The filter is public so that InstallmentBankMapper can read its method and amount.
 */
internal class InstallmentBanksMapper(val filter: InstallmentFilter) : Function<List<Bank>, Single<List<Bank>>> {

    @Throws(Exception::class)
    override fun apply(banks: List<Bank>): Single<List<Bank>> {
        return when (filter.method) {
            is PaymentMethod.Installment -> {
                // toList keeps source order, and an empty list yields an empty result.
                Observable.fromIterable(banks)
                    .map(InstallmentBankMapper(this))
                    .toList()
            }
            else -> Single.just(banks)
        }
    }
}
