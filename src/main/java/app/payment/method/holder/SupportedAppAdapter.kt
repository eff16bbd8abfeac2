/*
 * Shows supported apps as a grid of logos and names, padded with blank cells so the last row is
 * full. Binding records the app on its holder, draws its logo or a placeholder, and highlights the
 * row named by selection. Blank cells get cleared text, a cleared image and the plain background.
 * A tap hands the holder's recorded app to itemClick. The adapter notifies nothing itself when
 * appsWithLogos or selection change.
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
import vn.wellaren.paymentsdk.data.model.SupportedApp

internal class SupportedAppAdapter(
    val spanCount: Int,
    reverseItemBackground: Boolean = false,
    val itemClick: SupportedApp.() -> Unit = {}
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val appsWithLogos: MutableList<Pair<SupportedApp, Bitmap?>> = mutableListOf()

    // Holds the highlighted row index and whether the highlight is shown. Both must match for a
    // row to get the selected background.
    var selection = -1 to false

    // Pads the count up to a multiple of spanCount so the last grid row is filled with empty cells.
    override fun getItemCount(): Int =
        appsWithLogos.size.let { size ->
            when (val remainder = size % spanCount) {
                // With 7 apps and spanCount 3 the remainder is 1, giving 9 cells. A spanCount of
                // zero would throw on the remainder.
                0 -> size
                else -> size + (spanCount - remainder)
            }
        }

    inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set on bind to the app at this row. Padding rows leave it as it was.
         */
        var selectedApp: SupportedApp? = null
        val logoView: WellarenImageView = itemView.findViewById(R.id.iv_app_logo)
        val nameView: WellarenTextView = itemView.findViewById(R.id.tv_app_name)

        init {
            itemView.setOnClickListener {
                selectedApp?.let {
                    // A padding cell keeps whatever app its recycled holder last showed, so this
                    // position check is what stops such cells from firing itemClick.
                    if (adapterPosition < appsWithLogos.size) {
                        itemClick(it)
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AppViewHolder).apply {
            val appWithLogo = if (appsWithLogos.isNotEmpty() && position in appsWithLogos.indices)
                appsWithLogos[position]
            else
                null

            if (appWithLogo != null) {
                val app = appWithLogo.first
                selectedApp = app
                nameView.text = app.appName

                val logo = appWithLogo.second
                if (logo != null) {
                    logoView.setImageBitmap(logo)
                } else {
                    logoView.setImageResource(R.drawable.ic_placeholder_wrapped)
                }

                itemView.setBackgroundResource(
                    if (position == selection.first && selection.second) {
                        R.drawable.bg_bank_selected
                    } else {
                        R.drawable.bg_bank
                    }
                )
            } else {
                nameView.text = ""
                logoView.setImageBitmap(null)
                // A recycled view may still show the selected drawable from a real app.
                itemView.setBackgroundResource(R.drawable.bg_bank)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_app,
            parent,
            false
        )
        return AppViewHolder(itemView)
    }
}
