/*
 * Lists provider titles, colours the title at selectedIndex as selected, and reports taps by
 * position through onClick.
 */
package app.payment.qrselect.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paymentsdk.R

class ProviderToolbarAdapter(private val items: List<String>, private val onClick: (Int) -> kotlin.Unit) : RecyclerView.Adapter<ProviderToolbarAdapter.TitleViewHolder>() {
    /**
     * Setting this does not rebind the rows; the caller must notify the adapter before the colours
     * change.
     */
    var selectedIndex = 0

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleView: WellarenTextView = itemView.findViewById(R.id.textView_title)

        init {
            // The listener is set once per holder and reads adapterPosition at tap time, so it
            // reports the row's current position. That value can be RecyclerView.NO_POSITION (-1),
            // for example after the row is removed.
            itemView.setOnClickListener { onClick(adapterPosition) }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: TitleViewHolder, position: Int) {
        val item = items[position]
        holder.titleView.text = item
        // Every bind sets one of the two colours, so a recycled row never keeps the previous row's
        // colour.
        val color = when (holder.adapterPosition) {
            selectedIndex -> ContextCompat.getColor(holder.itemView.context, R.color.py_colorCenterToolbarSelected)
            else -> ContextCompat.getColor(holder.itemView.context, R.color.py_colorCenterToolbarUnselected)
        }
        holder.titleView.setTextColor(color)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleViewHolder {
        return TitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_toolbar_qr_name, parent, false))
    }
}
