/*
 * Enriches a payment method: methods with supported banks get their bank list, app to app methods
 * get a pre-order and supported apps, others pass through. Both lookups fall back to the original
 * method on error.
 */
package app.payment.flow

import io.reactivex.Observable
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.MethodsConcatMapper
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.PaymentMethod

internal class PaymentMethodResolver(
    val params: MethodsConcatMapper
) : Function<PaymentMethod, Observable<out PaymentMethod>> {
    override fun apply(method: PaymentMethod): Observable<out PaymentMethod> {
        // The bank check runs first, so an app to app method that also has supported banks takes
        // the bank path.
        if (method.hasSupportedBanks) {
            return WellarenPaymentSDK.getInstance().getBanks(
                method,
                params.request.itemCode,
                params.request.transactionType.value,
                cashAmount = params.amount
            ).map(BanksMapper(method)).onErrorReturn(BanksErrorFallback(method)).toObservable()
        } else if (method is PaymentMethod.AppToApp) {
            return WellarenPaymentSDK.getInstance().interactor.createPreOrder(
                paymentMethod = method,
                order = params.order
            ).map(AppToAppMapper(method)).onErrorReturn(AppToAppErrorFallback(method)).toObservable()
        }
        // Plain methods are emitted at once.
        return Observable.just(method)
    }
}
