/*
 * Turns a method position into the stream of logo actions for that method's items. The method's
 * type picks the list: tokens, supported apps, or banks for any other type.
 */
package app.payment.ui.method

import payment.selection.state.PaymentAction
import io.reactivex.Observable
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.PaymentMethod

class MethodIndexMapper(private val interactor: PaymentMethodInteractor,
                        private val supportedMethods: List<PaymentMethod>): Function<Int, Observable<PaymentAction>> {
    override fun apply(method: Int): Observable<PaymentAction> {
        // method must be a valid index into supportedMethods; the presenter only passes values
        // from 0 to size-1.
        val methodType = supportedMethods[method]
        return when (methodType) {
            is PaymentMethod.Token -> interactor.toMethodObservable(method, methodType.paymentTokens)
            is PaymentMethod.AppToApp -> interactor.toMethodObservable(method, methodType.supportedApps)
            else -> interactor.toMethodObservable(method, methodType.banks)
        }
    }
}
