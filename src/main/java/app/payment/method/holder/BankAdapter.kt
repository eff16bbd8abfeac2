/*
 * Shows banks as a grid of logos. The item count is padded with blank cells up to a full last row,
 * so positions at or past bankList.size have no bank. Binding draws the bank's bitmap, a
 * placeholder or a blank cell, and highlights one row taken from selection. A tap on a real cell
 * passes that cell's bank and logo pair to itemClick. The adapter never announces its own changes,
 * so whoever edits bankList or selection has to notify it.
 */
package app.payment.method.holder

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import vn.wellaren.core.widget.WellarenImageView
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.Bank

class BankAdapter(
    val spanCount: Int,
    reverseItemBackground: Boolean = false,
    val bankList: MutableList<Pair<Bank, Bitmap?>> = mutableListOf(),
    val itemClick: ((Pair<Bank, Bitmap?>) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Index of the highlighted row, paired with whether the highlight is on. Assigning it redraws
     * nothing until rows are bound again.
     */
    var selection = -1 to false

    // Pads the count up to a multiple of spanCount so the last grid row is filled with empty cells.
    override fun getItemCount(): Int =
        bankList.size.let { size ->
            when (val remainder = size % spanCount) {
                // spanCount must be non-zero, since the remainder is taken by it. With 10 banks
                // and spanCount 4 the remainder is 2, so 12 cells are shown.
                0 -> size
                else -> size + (spanCount - remainder)
            }
        }

    inner class BankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logoView: WellarenImageView = itemView.findViewById(R.id.iv_bank)

        init {
            itemView.setOnClickListener {
                // Padding cells, and a holder with no adapter position, both give null here, so
                // taps on them are dropped.
                val bank = getBankWithImage(adapterPosition)
                if (bank != null && adapterPosition < bankList.size) {
                    itemClick?.invoke(bank)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BankViewHolder).apply {
            val bankWithImage = getBankWithImage(position)
            val spacing = itemView.resources.getDimensionPixelSize(R.dimen.py_spacingSmall)
            itemView.setPadding(spacing, spacing, spacing, spacing)

            if (bankWithImage != null) {
                val (bank, image) = bankList[position]

                if (image != null) {
                    logoView.setImageBitmap(image)
                } else {
                    logoView.setImageResource(R.drawable.ic_placeholder_wrapped)
                }

                logoView.contentDescription = bank.bankCode
                itemView.tag = bank.bankCode

                itemView.setBackgroundResource(
                    if (position == selection.first && selection.second) {
                        R.drawable.bg_bank_selected
                    } else {
                        R.drawable.bg_bank
                    }
                )
            } else {
                // Clears a recycled logo so a blank padding cell shows no earlier bank.
                logoView.setImageBitmap(null)
                itemView.setBackgroundResource(R.drawable.bg_bank)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_bank,
            parent,
            false
        )
        return BankViewHolder(itemView)
    }

    fun getBankWithImage(position: Int): Pair<Bank, Bitmap?>? =
        if (bankList.isNotEmpty() && position in bankList.indices) {
            bankList[position]
        } else {
            null
        }
}
