/*
 * Turns the collected bank-and-logo pairs into one payment action.
 */
package app.payment.card.validation

import android.graphics.Bitmap
import app.card.state.PaymentAction
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.Bank

class BankLogosMapper(
    private val presenter: CardInputUseCase
) : Function<List<Pair<Bank, Bitmap?>>, PaymentAction> {

    override fun apply(results: List<Pair<Bank, Bitmap?>>): PaymentAction {
        // Exactly one result gives an action with only that logo, which is null if its load
        // failed. Zero or several results give the whole list plus the BIN map the use case builds
        // from it. For example, three banks or an empty list both give BanksLoaded.
        return when (results.size) {
            1 -> {
                val logo = results.first().second
                PaymentAction.ShowImage(logo)
            }
            else -> {
                PaymentAction.BanksLoaded(results, presenter.buildBinMap(results))
            }
        }
    }

}
