/*
 * Loads logos for every bank of the payment method and reduces them to one action. Banks without a
 * logo URL are skipped, and the results are collected into a list before mapping.
 */
package app.payment.card.validation

import app.card.state.PaymentAction
import app.payment.flow.InputPaymentInfo as PaymentInfo
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class BanksRequest(
    private val owner: CardFormPresenter,
    private val banksSource: PaymentInfo
) : Function<PaymentInfo, Single<PaymentAction>> {

    override fun apply(info: PaymentInfo): Single<PaymentAction> {
        return owner
            .interactor
            .run {
                // concatMapEager subscribes to all logo loads at once but emits in bank order, so
                // the list keeps the banks' order.
                Observable.fromIterable(banksSource.method.banks)
                    .filter(BankLogoFilter)
                    .concatMapEager(BankLogoLoader(this))
                    .toList()
                    .observeOn(Schedulers.computation())
                    .map(BankLogosMapper(this))
            }
    }

}
