/*
 * Acts as a SingleTransformer that sends the upstream bank list through InstallmentBanksMapper,
 * which sets installment validity flags, and moves the subscription onto the computation
 * scheduler.
 */
package app.transfer.di

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.schedulers.Schedulers
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod

internal class InstallmentFilter(val method: PaymentMethod, val amount: Double?) :
    SingleTransformer<List<Bank>, List<Bank>> {

    override fun apply(upstream: Single<List<Bank>>): SingleSource<List<Bank>> {
        // subscribeOn places the upstream subscription, and so its work, on a computation thread.
        return upstream.flatMap(InstallmentBanksMapper(this)).subscribeOn(Schedulers.computation())
    }
}
