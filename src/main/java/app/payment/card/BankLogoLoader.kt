package app.payment.card

import android.graphics.Bitmap
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import vn.wellaren.paymentsdk.data.model.Bank

/** Loads a bank's logo on the IO scheduler and pairs it with the bank */
class BankLogoLoader(private val repository: CardValidator) : Function<Bank, Observable<Pair<Bank, Bitmap?>>> {
    /**
     * onErrorReturn comes after map, so a failed load or grayscale step also falls back to a null
     * logo. subscribeOn moves the load off the calling thread.
     */
    override fun apply(bank: Bank): Observable<Pair<Bank, Bitmap?>> {
        return repository.imageService
                .loadImage(bank.logoUrl)
                .subscribeOn(Schedulers.io())
                .map(BankLogoMapper(bank))
                .onErrorReturn(BankLogoFallback(bank))
    }
}
