/*
 * Applies a loaded logo to one entry of a nested list in the payment method dialog, run as a
 * Runnable. It finds the outer row's view holder in rv_payment_methods by updateItem.index. The
 * item's type then picks the token, app or bank adapter. The entry at itemIndex is replaced with
 * the (item, logo) pair, and only that position is redrawn.
 */
package app.payment.ui.method

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import payment.selection.state.PaymentAction
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.SupportedApp
import vn.wellaren.paymentsdk.ui.select.SelectPaymentMethodDialog

class ItemLogoUpdater(private val updateView: View,
                      private val updateDialog: SelectPaymentMethodDialog,
                      private val updateItem: PaymentAction.ImageLoaded): Runnable {
    override fun run() {
        // index picks the method row. A row that is not currently bound has no holder, so the logo
        // is not applied.
        val holder = updateDialog.findViewById<RecyclerView>(R.id.rv_payment_methods).findViewHolderForAdapterPosition(updateItem.index)
        // A holder of any other type also skips the update.
        if (holder is PaymentMethodAdapter.PaymentMethodViewHolder) {
            // itemIndex is the position in the nested adapter. Out-of-range positions are ignored,
            // so a logo arriving after its list shrank is dropped.
            val index = updateItem.itemIndex
            val pairItem = updateItem.imagePair
            // An item that is none of the three types matches no branch, so its logo is dropped.
            when (val updatedRow = pairItem.first) {
                is PaymentToken -> {
                    val adapter = holder.tokenAdapter
                    val tokensWithLogos = adapter.tokens
                    val tokenWithLogo = Pair(updatedRow, pairItem.second)
                    val length = tokensWithLogos.size
                    // Example: with three tokens, itemIndex 2 is replaced and redrawn, while 3 or
                    // -1 leaves the list untouched.
                    if (index >= 0 && length > index) {
                        tokensWithLogos[index] = tokenWithLogo
                        // notifyItemChanged redraws this one position rather than the whole nested
                        // list.
                        adapter.notifyItemChanged(index)
                    }
                }

                is SupportedApp -> {
                    val adapter = holder.appAdapter
                    val appsWithLogos = adapter.appsWithLogos
                    val tokenWithLogo = Pair(updatedRow, pairItem.second)
                    val length = appsWithLogos.size
                    // Same bounds check as the token branch, applied to the app adapter's
                    // appsWithLogos list.
                    if (index >= 0 && length > index) {
                        appsWithLogos[index] = tokenWithLogo
                        adapter.notifyItemChanged(index)
                    }
                }

                is Bank -> {
                    val adapter = holder.bankAdapter
                    val bankList = adapter.bankList
                    val tokenWithLogo = Pair(updatedRow, pairItem.second)
                    val length = bankList.size
                    // Same bounds check again, applied to the bank adapter's bankList.
                    if (index >= 0 && length > index) {
                        bankList[index] = tokenWithLogo
                        adapter.notifyItemChanged(index)
                    }
                }
            }
        }
    }
}
