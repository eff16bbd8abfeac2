package app.payment.card

import android.graphics.Bitmap
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.Bank

/** Pairs a bank with no logo when its logo fails to load */
class BankLogoFallback(private val bank: Bank) : Function<Throwable, Pair<Bank, Bitmap?>> {
    /**
     * A null logo keeps the bank in the results instead of failing the load.
     */
    override fun apply(throwable: Throwable): Pair<Bank, Bitmap?> = bank to null
}
