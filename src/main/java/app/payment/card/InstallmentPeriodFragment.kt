/*
 * Shows a bottom sheet that lists installment periods, each labelled with a months suffix, above
 * an optional subtitle message. Tapping a row passes that period string to the callback and then
 * closes the sheet. The close icon only closes it. Rows come from an inner adapter over the
 * periods passed to the constructor.
 */
package app.payment.card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paymentsdk.R

/**
 * The constructor values are kept as properties. The sheet needs them when its view is built, not
 * only when it is created. The defaults give the no-argument constructor the system uses to
 * recreate the sheet, which then shows no periods.
 */
internal class InstallmentPeriodFragment(
        amount: Double = 0.0,
        private val periods: List<String> = emptyList(),
        private val extraMessage: String? = null,
        private val callback: ((String) -> Unit)? = null
) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_installment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The subtitle is made visible only when a message is given; otherwise it keeps the
        // visibility set in the layout.
        if (extraMessage != null) {
            view.findViewById<WellarenTextView?>(R.id.textView_subtitle)?.visibility = View.VISIBLE
            view.findViewById<WellarenTextView?>(R.id.textView_subtitle)?.text = extraMessage
        }
        // Views are looked up as nullable, so if the layout lacks one of these ids, that step is
        // skipped instead of throwing.
        view.findViewById<RecyclerView?>(R.id.recyclerView_data)?.adapter = PeriodAdapter(periods)
        view.findViewById<AppCompatImageView?>(R.id.imageView_close)?.setOnClickListener {
            this.dismiss()
        }
    }

    private inner class PeriodAdapter(private val items: List<String>) : RecyclerView.Adapter<PeriodAdapter.PeriodViewHolder>() {

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: PeriodViewHolder, position: Int) {
            val item = items[position]
            // For example, item "6" shows as "6", a space, then the months string resource.
            holder.periodText.text = String.format("%s %s", item, getString(R.string.text_installment_months))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PeriodViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return PeriodViewHolder(inflater.inflate(R.layout.item_select_period, parent, false))
        }

        inner class PeriodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val periodText: WellarenTextView = itemView.findViewById(R.id.textView_periods)
            private val totalText: WellarenTextView = itemView.findViewById(R.id.textView_total)

            init {
                itemView.setOnClickListener {
                    // The row's position is read at tap time, so the item under the tapped row is
                    // what gets passed; with a null callback the tap only dismisses the sheet.
                    callback?.invoke(items[adapterPosition])
                    dismiss()
                }
            }
        }
    }
}
