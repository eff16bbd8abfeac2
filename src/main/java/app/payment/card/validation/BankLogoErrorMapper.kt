/*
 * Replaces any error from one bank's logo load with a pair of that bank and a null bitmap.
 */
package app.payment.card.validation

import android.graphics.Bitmap
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.Bank

class BankLogoErrorMapper(
    private val bank: Bank
) : Function<Throwable, Pair<Bank, Bitmap?>> {

    override fun apply(throwable: Throwable): Pair<Bank, Bitmap?> {
        // The throwable is dropped, so callers see only the missing logo.
        return bank to null
    }

}
