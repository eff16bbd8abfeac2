/*
 * Shows supported apps as a grid of logo-and-name cells, padding the count up to whole rows and
 * choosing each cell's background so the grid's outer corners are rounded. getItemCount adds blank
 * cells after the real items. onBindViewHolder clears those blank cells, fills the rest from the
 * items list, and uses the cell's position to pick a left, right, corner or plain drawable.
 * reverseBackground swaps every choice for its reverse variant.
 */
package app.payment.qrselect.widget

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.SupportedApp

class AppQrAdapter(
    private var spanCount: Int,
    private var items: List<Pair<SupportedApp, Bitmap?>>,
    private var reverseBackground: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val disposables = CompositeDisposable()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.item_app_qr, parent, false)
        return AppViewHolder(rootView)
    }

    /**
     * Positions at or past items.size are padding from getItemCount, and their text and image are
     * cleared because a recycled holder may still show a real app.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, adapterPosition: Int) {
        val viewHolder = holder as AppViewHolder
        if (adapterPosition > items.size - 1) {//fake các item còn lại chiếm chỗ cho GridView
            viewHolder.nameView.text = ""
            viewHolder.logoView.setImageBitmap(null)
        } else {
            val (supportedApp, bitmap: Bitmap?) = items[adapterPosition]
            viewHolder.nameView.text = supportedApp.appName
            // A missing bitmap falls back to the wrapped placeholder drawable.
            if (bitmap != null) {
                viewHolder.logoView.setImageBitmap(bitmap)
            } else viewHolder.logoView.setImageDrawable(ContextCompat.getDrawable(viewHolder.itemView.context, R.drawable.ic_placeholder_wrapped))

        }

        val itemView = viewHolder.itemView
        // itemCount is the padded total, so it is always a multiple of spanCount, and the row
        // tests below rely on that.
        val totalSum = itemCount
        itemView.setBackgroundResource(
            if (totalSum <= spanCount) {//1 hàng
                // With one row, cell 0 rounds the left side and cell spanCount-1 rounds the right
                // side; for example, spanCount 4 with 3 apps pads to 4 cells, and cell 3, a blank
                // one, gets the right rounding.
                when {
                    adapterPosition == 0 -> {
                        if (reverseBackground) R.drawable.py_background_reverse_radius_all_left else R.drawable.py_background_radius_all_left
                    }
                    adapterPosition == spanCount - 1 -> {
                        if (reverseBackground) R.drawable.py_background_reverse_radius_all_right else R.drawable.py_background_radius_all_right
                    }
                    else -> {
                        if (reverseBackground) R.drawable.bg_bank_reverse else R.drawable.bg_bank
                    }
                }
            } else {
                // With several rows, for example spanCount 3 and 7 apps padded to 9 cells, cell 0
                // gets top-left, cell 2 top-right, cell 6 bottom-left and cell 8 bottom-right, and
                // every other cell gets the plain background.
                when {
                    adapterPosition == 0 -> {
                        if (reverseBackground) R.drawable.py_background_reverse_radius_top_left else R.drawable.py_background_radius_top_left
                    }
                    adapterPosition == spanCount - 1 -> {
                        if (reverseBackground) R.drawable.py_background_reverse_radius_top_right else R.drawable.py_background_radius_top_right
                    }
                    adapterPosition == totalSum - spanCount -> {
                        if (reverseBackground) R.drawable.py_background_reverse_radius_bottom_left else R.drawable.py_background_radius_bottom_left
                    }
                    adapterPosition == totalSum - 1 -> {
                        if (reverseBackground) R.drawable.py_background_reverse_radius_bottom_right else R.drawable.py_background_radius_bottom_right
                    }
                    else -> {
                        if (reverseBackground) R.drawable.bg_bank_reverse else R.drawable.bg_bank
                    }
                }
            }
        )
    }

    override fun getItemCount(): Int {
        // Rounds items.size up to the next multiple of spanCount; for example, 7 apps with
        // spanCount 3 give remainder 1 and 7+3-1 = 9 cells, and spanCount must be non-zero for the
        // modulo.
        val remainder = items.size % spanCount
        return if (remainder == 0) items.size else items.size + spanCount - remainder
    }

    inner class AppViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val logoView: AppCompatImageView = rootView.findViewById(R.id.iv_app_logo)
        val nameView: WellarenTextView = rootView.findViewById(R.id.tv_app_name)

    }
}
