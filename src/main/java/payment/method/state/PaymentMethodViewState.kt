/*
 * Holds the checkout screen's state as an immutable data class that the reducer copies on every
 * change. The chosen method is kept as an index and resolved through selectedMethod().
 */
package payment.method.state

import android.graphics.Bitmap
import android.util.SparseArray
import vn.wellaren.model.Order
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentToken

data class PaymentMethodViewState(
    val currentMethod: Int = PaymentMethod.Unknown().value,
    val paymentMethods: List<PaymentMethod> = ArrayList(),
    val order: Order? = null,
    val createPreOrderResponse: CreatePreOrderResponse? = null,
    val imageArray: SparseArray<List<Bitmap?>> = SparseArray(),
    val paymentToken: PaymentToken? = null,
    val bank: Bank? = null,
    val tokenCvv: String = ""
) {
    /**
     * Out-of-range indices fall back to Unknown: with 3 methods, both 3 and -1 give Unknown
     * instead of throwing.
     */
    fun selectedMethod(): PaymentMethod {
        return if (paymentMethods.size <= currentMethod || currentMethod < 0) PaymentMethod.Unknown()
        else paymentMethods[currentMethod]
    }

    companion object {
        /**
         * A shared instance built from all the defaults.
         */
        val empty: PaymentMethodViewState = PaymentMethodViewState()
    }
}
