package app.payment.card

import app.payment.flow.PaymentInfo
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

/**
 * Loads settings for every bank in the payment method and folds them into a PaymentSettingCache.
 */
internal class BankListLoader(private val owner: CardPaymentPresenter,
                              private val data: PaymentInfo) : Function<PaymentInfo, Single<*>> {

    override fun apply(t: PaymentInfo): Single<*> = with(owner.interactor) {
        // concatMapEager subscribes to all banks at once but keeps the banks' order in the
        // resulting list.
        Observable.fromIterable(data.paymentMethod.banks)
                .concatMapEager<BankSettings>(BankSettingsMapper(this))
                .toList(data.paymentMethod.banks.size)
                .observeOn(AndroidSchedulers.mainThread())
                .map<PaymentSettingCache>(CacheMapper(this))
    }
}
