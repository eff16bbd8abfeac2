/*
 * Turns a loaded logo bitmap into an ImageLoaded action carrying the method row index from
 * logoLoader, the nested itemIndex and the item paired with its logo.
 */
package app.payment.ui.method

import android.graphics.Bitmap
import payment.selection.state.PaymentAction
import io.reactivex.functions.Function
import vn.wellaren.core.ext.toGrayscale
import vn.wellaren.paymentsdk.data.model.Bank

class BankLogoGrayscaler(private val logoLoader: LogoLoader,
                         private val itemIndex: Int,
                         private val item: Any) : Function<Bitmap, PaymentAction> {
    override fun apply(logo: Bitmap): PaymentAction {
        // Only a Bank failing either installment check is grayscaled; any other item keeps its
        // bitmap.
        val grayscale = item is Bank &&
                (!item.validMinAmountInstallment || !item.validMaxAmountInstallment)
        return PaymentAction.ImageLoaded(logoLoader.index, itemIndex, Pair(item, if (grayscale) logo.toGrayscale() else logo))
    }
}
