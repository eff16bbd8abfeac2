/*
 * Loads the logo for one indexed item of a payment method and emits it as an ImageLoaded action.
 * The URL is chosen by the item's type, and the load runs on the io scheduler. BankLogoGrayscaler
 * builds the action, using this loader's index as the method row.
 */
package app.payment.ui.method

import payment.selection.state.PaymentAction
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.SupportedApp

class LogoLoader(private val interactor: PaymentMethodInteractor,
                          val index: Int): Function<Pair<Int, Any>, Observable<PaymentAction>> {
    override fun apply(indexedItem: Pair<Int, Any>): Observable<PaymentAction> {
        val itemIndex = indexedItem.first
        val item = indexedItem.second
        // Items of any other type get an empty URL.
        val logoUrl = when (item) {
            is PaymentToken -> item.logoUrl
            is SupportedApp -> item.logo
            is Bank -> item.logoUrl
            else -> ""
        }

        return interactor.imageService
            .loadImage(logoUrl)
            .subscribeOn(Schedulers.io())
            .map(BankLogoGrayscaler(this,
                                            itemIndex, item))
            .onErrorResumeNext(Observable.empty())
    }
}
