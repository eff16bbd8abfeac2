package app.payment.ui.method

import android.graphics.Bitmap
import payment.selection.state.PaymentAction
import io.reactivex.functions.Function
import vn.wellaren.core.ext.toGrayscale
import vn.wellaren.paymentsdk.data.model.Bank

class BankLogoGrayscaler(private val myLogoLoader: LogoLoader,
                         private val methodIndex: Int,
                         private val item: Any) : Function<Bitmap, PaymentAction> {
    override fun apply(logo: Bitmap): PaymentAction {
        // A bank outside either installment amount limit gets a grayscale logo. Tokens, apps and
        // valid banks keep the original logo.
        val toLoad = item is Bank &&
                (!item.validMinAmountInstallment || !item.validMaxAmountInstallment)
        return PaymentAction.ImageLoaded(myLogoLoader.index, methodIndex, Pair(item, if (toLoad) logo.toGrayscale() else logo))
    }
}
