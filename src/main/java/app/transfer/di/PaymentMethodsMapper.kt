/*
 * Converts a payment model's server methods into PaymentMethod values, each copied with its server
 * SupportMethod attached. With a non-empty allowedMethods, only methods whose value matches an
 * allowed one are kept, in server order, and any error in that pipeline yields an empty list.
 */
package app.transfer.di

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentModel
import vn.wellaren.paymentsdk.data.model.SupportMethod

class PaymentMethodsMapper(private val transformer: PaymentMethodTransformer) :
    Function<PaymentModel, Single<List<PaymentMethod>>> {

    override fun apply(paymentModel: PaymentModel): Single<List<PaymentMethod>> {
        // Without an allow-list every server method is kept in server order; a null supportMethods
        // list gives an empty list, as it does with an allow-list.
        return if (transformer.allowedMethods.isEmpty()) {
            Single.just((paymentModel.supportMethods ?: emptyList()).map {
                PaymentMethod.from(it.methodId).copy(supportedMethod = it)
            })
        } else {
            Observable.fromIterable(paymentModel.supportMethods ?: emptyList())
                .map(PaymentMethodMapper)
                .filter { methodFromServer -> transformer.allowedMethods.any { it.value == methodFromServer.value } }
                .toList(transformer.allowedMethods.size)
                .onErrorReturn(EmptyListOnError)
        }
    }

    object PaymentMethodMapper : Function<SupportMethod, PaymentMethod> {
        override fun apply(supportedMethod: SupportMethod): PaymentMethod {
            return PaymentMethod.from(supportedMethod.methodId).copy(supportedMethod = supportedMethod)
        }
    }

    object EmptyListOnError : Function<Throwable, List<PaymentMethod>> {
        override fun apply(it: Throwable): List<PaymentMethod> = emptyList()
    }
}
