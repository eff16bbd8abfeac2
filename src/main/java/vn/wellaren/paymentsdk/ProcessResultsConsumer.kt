/*
 * Terminal consumer that passes the resolved payment methods, with the option and order captured
 * at construction, to the SDK singleton's process.
 */
package vn.wellaren.paymentsdk

import io.reactivex.functions.Consumer
import vn.wellaren.model.Order
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentOption

/**
 * Process results
 */
internal class ProcessResultsConsumer(private val option: PaymentOption, private val order: Order) :
    Consumer<List<PaymentMethod>> {

    override fun accept(list: List<PaymentMethod>) {
        WellarenPaymentSDK.getInstance().process(list, option, order)
    }

}
