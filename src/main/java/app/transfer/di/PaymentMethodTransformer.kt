/*
 * Turns a payment model Single into its list of payment methods, filtered by allowedMethods, which
 * PaymentMethodsMapper reads from this object. subscribeOn moves the upstream subscription onto
 * the computation scheduler.
 */
package app.transfer.di

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.schedulers.Schedulers
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentModel

class PaymentMethodTransformer(val allowedMethods: List<PaymentMethod>) :
    SingleTransformer<PaymentModel, List<PaymentMethod>> {

    override fun apply(upstream: Single<PaymentModel>): SingleSource<List<PaymentMethod>> {
        return upstream
            .flatMap(PaymentMethodsMapper(this))
            .subscribeOn(Schedulers.computation())
    }
}
