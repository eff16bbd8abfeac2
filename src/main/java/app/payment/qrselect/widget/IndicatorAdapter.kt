/*
 * Shows a fixed number of page indicator dots, marks the dot at selectedIndex as selected, and
 * hides the dot when there is only one page.
 */
package app.payment.qrselect.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import vn.wellaren.core.ext.invisible
import vn.wellaren.core.ext.visible
import vn.wellaren.core.widget.WellarenImageView
import vn.wellaren.paymentsdk.R

class IndicatorAdapter(private val count: Int) : RecyclerView.Adapter<IndicatorAdapter.IndicatorViewHolder>() {
    /**
     * Changing this does not refresh the list; the caller must notify the adapter before the dots
     * rebind.
     */
    var selectedIndex = 0

    inner class IndicatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dotView: WellarenImageView = itemView.findViewById(R.id.indicator)
    }

    override fun getItemCount(): Int {
        return count
    }

    override fun onBindViewHolder(holder: IndicatorViewHolder, position: Int) {
        holder.dotView.isSelected = position == selectedIndex
        // Both branches set visibility because holders are recycled. When count is 1, the lone dot
        // is hidden.
        if (count == 1 ){
            holder.dotView.invisible()
        }else{
            holder.dotView.visible()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndicatorViewHolder {
        return IndicatorViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_indicator,parent,false))
    }
}
