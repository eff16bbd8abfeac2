/*
 * A SingleTransformer that runs an upstream bank list through InstallmentBanksMapper using this
 * filter's method and amount. It subscribes on the computation scheduler.
 */
package app.checkout.payment

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.schedulers.Schedulers
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod

class InstallmentFilter(
  val method: PaymentMethod,
  val amount: Double?
) : SingleTransformer<List<Bank>, List<Bank>> {
  override fun apply(upstream: Single<List<Bank>>): SingleSource<List<Bank>> {
    return upstream
      .flatMap(InstallmentBanksMapper(this))
      .subscribeOn(Schedulers.computation())
  }
}
