/*
 * Loads one bank's logo through the use case's image service on the IO scheduler and emits it
 * paired with its bank.
 */
package app.payment.card.validation

import android.graphics.Bitmap
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import vn.wellaren.paymentsdk.data.model.Bank

class BankLogoLoader(
    private val presenter: CardInputUseCase
) : Function<Bank, Observable<Pair<Bank, Bitmap?>>> {

    override fun apply(bank: Bank): Observable<Pair<Bank, Bitmap?>> {
        // onErrorReturn comes after map, so a failed load emits a bank-and-null pair and completes
        // instead of failing the whole stream.
        return presenter.imageService.loadImage(bank.logoUrl)
            .subscribeOn(Schedulers.io())
            .map(BankLogoPairMapper(bank))
            .onErrorReturn(BankLogoErrorMapper(bank))
    }

}
