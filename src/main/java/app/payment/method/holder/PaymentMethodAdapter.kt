/*
 * Lists payment methods, each drawn with the same shared row layout but bound by a holder chosen
 * by the method's subtype. setPaymentMethods drops Unknown entries, replaces the list and redraws
 * everything. getItemViewType maps each method to one of four holder kinds, and onCreateViewHolder
 * builds the matching holder around a freshly inflated view. Every holder gets the same click
 * listener, and binding is passed straight to the holder's bind.
 */
package app.payment.method.holder

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.payment.method.holder.PaymentMethodViewHolder.AppMethodViewHolder
import app.payment.method.holder.PaymentMethodViewHolder.BankMethodViewHolder
import app.payment.method.holder.PaymentMethodViewHolder.SimpleMethodViewHolder
import app.payment.method.holder.PaymentMethodViewHolder.TokenMethodViewHolder
import vn.wellaren.paymentsdk.data.model.PaymentMethod

class PaymentMethodAdapter(
    val methodClickListener: PaymentMethodViewHolder.MethodClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These numbers only act as keys shared by getItemViewType and onCreateViewHolder. Any key
     * that matches none of the first three falls back to the simple holder.
     */
    private companion object HolderType {
        const val BANK = 1
        const val APP = 2
        const val TOKEN = 3
        const val SIMPLE = 4
    }

    /**
     * Changes made to this list directly, rather than through setPaymentMethods, are not announced
     * to the RecyclerView.
     */
    val methods = mutableListOf<PaymentMethod>()

    var viewHolder: PaymentMethodViewHolder? = null

    fun setPaymentMethods(paymentMethods: List<PaymentMethod>) {
        // Remove all unknown methods.
        val knownMethods = paymentMethods.filter { method -> method !is PaymentMethod.Unknown }

        methods.clear()
        methods.addAll(knownMethods)

        notifyDataSetChanged()
    }

    override fun getItemCount(): Int =
        methods.size

    override fun getItemViewType(position: Int): Int =
        when (methods[position]) {
            is PaymentMethod.AppToApp -> APP
            is PaymentMethod.DomesticCard, is PaymentMethod.InternationalCard,
            is PaymentMethod.Installment, is PaymentMethod.Recurring ->
                BANK
            is PaymentMethod.Token ->
                TOKEN
            else -> SIMPLE
        }

    /**
     * The cast holds only if every holder built in onCreateViewHolder is a
     * PaymentMethodViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PaymentMethodViewHolder).bind(methods[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewFactory = PaymentMethodViewFactory(parent)
        return when(viewType) {
            BANK -> BankMethodViewHolder(
                viewFactory(),
                methodClickListener
            )
            APP -> AppMethodViewHolder(
                viewFactory(),
                methodClickListener
            )
            TOKEN -> TokenMethodViewHolder(
                viewFactory(),
                methodClickListener
            )
            else -> SimpleMethodViewHolder(
                viewFactory(),
                methodClickListener
            )
        }
    }
}
