/*
 * Lists saved payment tokens with their bank logo, bank code and number, and shows a check mark on
 * the selected row. Each holder remembers the token it was last bound to and reports it through
 * tokenClick or tokenLongClick. removeToken drops a token by id, shifts or clears selection to
 * match, and notifies only the removed row. Other changes to tokens or selection are not announced
 * by the adapter.
 */
package app.payment.method.holder

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import vn.wellaren.core.widget.WellarenImageView
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.PaymentToken

internal class TokenAdapter(
    val tokenClick: (PaymentToken) -> Unit,
    val tokenLongClick: (PaymentToken) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var tokens = mutableListOf<Pair<PaymentToken, Bitmap?>>()
    var selection = -1 to false

    fun removeToken(paymentToken: PaymentToken) {
        // indexOfFirst gives -1 when no token has this id, and only the first match is removed.
        val removalIndex = tokens.indexOfFirst { it.first.paymentTokenId == paymentToken.paymentTokenId }
                .also { if (it >= 0) {
                    tokens.removeAt(it)
                }}
        // Without a match, the list, the selection and the RecyclerView are left untouched.
        if (removalIndex < 0) return

        // If the removed row was the selected one, the flag is cleared so no remaining row shows
        // the check; a removal before it moves the selection up with its row.
        if (removalIndex == selection.first) {
            selection = removalIndex to false
        } else if (removalIndex < selection.first) {
            // For example, with selection 3 to true, removing row 1 gives 2 to true, while
            // removing row 3 gives 3 to false.
            selection = selection.first - 1 to selection.second
        }

        notifyItemRemoved(removalIndex)
    }

    inner class TokenViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var selectedToken: PaymentToken? = null
        val logoView: WellarenImageView = itemView.findViewById(R.id.imageView_token_logo)
        val bankNameView: WellarenTextView = itemView.findViewById(R.id.textView_bank_title)
        val numberView: WellarenTextView = itemView.findViewById(R.id.textView_bank_number)
        val checkView: WellarenImageView = itemView.findViewById(R.id.imageView_simplified_check)

        init {
            itemView.setOnClickListener {
                selectedToken?.let { tokenClick(it) }
            }

            itemView.setOnLongClickListener {
                selectedToken?.let { tokenLongClick(it) }
                // Returning true consumes the long press, so a plain click does not also fire.
                true
            }
        }
    }

    override fun getItemCount(): Int = tokens.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TokenViewHolder).apply {
            tokens[position].first.let {
                selectedToken = it
                bankNameView.text = it.bankCode
                numberView.text = it.bankNumber
            }

            tokens[position].second.let { logo ->
                if (logo != null) {
                    logoView.setImageBitmap(logo)
                } else {
                    logoView.setImageResource(R.drawable.ic_placeholder_wrapped)
                }
            }

            checkView.visibility =
                if (position == selection.first && selection.second) {
                    View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the check's space, so rows keep the same
                    // layout whether selected or not.
                    View.INVISIBLE
                }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_token_stylized,
            parent,
            false
        )
        return TokenViewHolder(view)
    }
}
