package app.payment.card

import android.graphics.Bitmap
import io.reactivex.functions.Function
import vn.wellaren.core.ext.toGrayscale
import vn.wellaren.paymentsdk.data.model.Bank

/** Pairs a bank with its loaded logo, grayed out when the installment amount is out of range */
class BankLogoMapper(private val bank: Bank) : Function<Bitmap, Pair<Bank, Bitmap?>> {
    override fun apply(bitmap: Bitmap): Pair<Bank, Bitmap?> {
        // Both the minimum and maximum amount checks must pass. Failing either one grays the logo,
        // but the bank is still emitted.
        return if (bank.validMinAmountInstallment && bank.validMaxAmountInstallment) {
            bank to bitmap
        } else {
            bank to bitmap.toGrayscale()
        }
    }
}
