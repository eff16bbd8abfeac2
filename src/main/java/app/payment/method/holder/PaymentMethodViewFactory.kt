/*
 * Inflates the payment method row layout against parent without attaching it, so the RecyclerView
 * can attach the row itself.
 */
package app.payment.method.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import vn.wellaren.paymentsdk.R

internal class PaymentMethodViewFactory(
    private val parent: ViewGroup
) : () -> View {

    override fun invoke(): View {
        return LayoutInflater.from(parent.context).inflate(
            R.layout.item_select_payment_method,
            parent,
            false
        )
    }
}
