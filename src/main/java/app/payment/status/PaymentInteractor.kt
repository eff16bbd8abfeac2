/*
 * Bundles what order info requests need with the subject through which TickMapper tells the
 * presenter that another order check is due.
 */
package app.payment.status

import app.payment.api.PaymentRepository
import io.reactivex.subjects.BehaviorSubject
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.data.model.SDKTransactionType

class PaymentInteractor(
    val paymentRepo: PaymentRepository,
    val transactionType: SDKTransactionType,
    val paymentOption: PaymentOption
) {
    val triggerGetOrderInfoSubject by lazy { BehaviorSubject.create<Boolean>() }
}
