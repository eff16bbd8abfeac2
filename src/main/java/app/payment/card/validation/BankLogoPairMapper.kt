/*
 * Pairs a loaded logo bitmap with its bank, in the same shape as the bank-and-null pair of the
 * error path.
 */
package app.payment.card.validation

import android.graphics.Bitmap
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.Bank

class BankLogoPairMapper(
    private val bank: Bank
) : Function<Bitmap, Pair<Bank, Bitmap?>> {

    override fun apply(bitmap: Bitmap): Pair<Bank, Bitmap?> {
        return bank to bitmap
    }

}
