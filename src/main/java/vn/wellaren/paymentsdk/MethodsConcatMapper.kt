/*
 * Turns a non-empty list of payment methods into a Single of resolved methods, and fails with
 * InvalidParameterException when the list is empty.
 */
package vn.wellaren.paymentsdk

import app.payment.flow.PaymentMethodResolver
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import java.security.InvalidParameterException
import vn.wellaren.model.Order
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentOption

/**
 * To concat all payment methods
 */
internal class MethodsConcatMapper(
    val amount: Double, val request: PaymentOption, val order: Order
) : Function<List<PaymentMethod>, Single<List<PaymentMethod>>> {

    override fun apply(methods: List<PaymentMethod>): Single<List<PaymentMethod>> {
        return if (methods.isEmpty()) {
            Single.error(InvalidParameterException())
        } else {
            // PaymentMethodResolver gets this mapper, and with it amount, request and order.
            // concatMapEager subscribes to inner sources early but emits in source order, so the
            // output order matches the input order.
            Observable.fromIterable(methods)
                .concatMapEager<PaymentMethod>(PaymentMethodResolver(this))
                .toList(methods.size)
        }
    }

}
