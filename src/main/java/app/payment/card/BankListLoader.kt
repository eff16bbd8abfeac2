/*
 * Builds the action for a bank selection by running each bank of the selected method's list
 * through BankLogoLoader, collecting the results and mapping the list on the main thread with
 * PeriodsMapper.
 */
package app.payment.card

import app.payment.checkout.state.PaymentAction
import app.payment.flow.InputPaymentInfo as PaymentInfo
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

/**
 * Loads the logo of every bank in the payment method and folds them into BanksLoaded.
 */
internal class BankListLoader(private val owner: CardPaymentPresenter,
                              private val data: PaymentInfo) : Function<PaymentInfo, Single<PaymentAction>> {

    override fun apply(t: PaymentInfo): Single<PaymentAction> = with(owner.interactor) {
        // concatMapEager subscribes to all per-bank loads at once but emits results in list order,
        // and toList takes the bank count only as a capacity hint.
        Observable.fromIterable(data.method.banks)
                .concatMapEager(BankLogoLoader(this))
                .toList(data.method.banks.size)
                .observeOn(AndroidSchedulers.mainThread())
                .map<PaymentAction>(PeriodsMapper(this))
    }
}
