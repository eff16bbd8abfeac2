package app.payment.ui.method

import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.ui.select.SelectPaymentMethodDialog

class PeekHeightUpdater(private val dialog: SelectPaymentMethodDialog): Runnable {
    override fun run() {
        val params = dialog.findViewById<CoordinatorLayout>(R.id.cl_container).layoutParams
        params.height = dialog.behavior.peekHeight
        dialog.findViewById<CoordinatorLayout>(R.id.cl_container).requestLayout()

        dialog.setViewVisibility(dialog.findViewById(R.id.py_layout_copyright_footer), false)

        val paramsBottomSheet = dialog.findViewById<NestedScrollView>(R.id.bottomsheet_behavior)
            .layoutParams as CoordinatorLayout.LayoutParams
        // The footer height is read when this runs, so it is zero if the footer has not been laid
        // out yet.
        paramsBottomSheet.bottomMargin = dialog.findViewById<RelativeLayout>(R.id.py_layout_bottom_footer).height
        // Setting the params again makes the scroll view lay out with the new margin.
        dialog.findViewById<NestedScrollView>(R.id.bottomsheet_behavior).layoutParams = paramsBottomSheet
    }

}
