/*
 * Wraps the loaded bank and logo pairs in a banks-loaded action, together with the card index the
 * validator builds from that same list.
 */
package app.payment.card

import app.payment.checkout.state.PaymentAction
import android.graphics.Bitmap
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.Bank

/** Maps a loaded bank list to a banks-loaded action */
class PeriodsMapper(private val repository: CardValidator) : Function<List<Pair<Bank, Bitmap?>>, PaymentAction.BanksLoaded> {
    override fun apply(list: List<Pair<Bank, Bitmap?>>): PaymentAction.BanksLoaded {
        return PaymentAction.BanksLoaded(list, repository.buildCardIndex(list))
    }
}
