/*
 * Passes a bank list through unchanged unless the filter's method is an Installment. In that case
 * each bank is re-flagged by BankInstallmentMapper and collected back into a list in the same
 * order, and an empty list stays empty.
 */
package app.checkout.payment

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod

class InstallmentBanksMapper(
  val filter: InstallmentFilter
) : Function<List<Bank>, Single<List<Bank>>> {
  override fun apply(listBanks: List<Bank>): Single<List<Bank>> = when {
    filter.method !is PaymentMethod.Installment -> Single.just(listBanks)
    else -> Observable.fromIterable(listBanks)
      .map(BankInstallmentMapper(this))
      .toList()
  }
}
