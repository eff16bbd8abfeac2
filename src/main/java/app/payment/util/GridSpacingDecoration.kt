/*
 * Sets each grid item's offsets from its column (adapter position mod spanCount), so items in the
 * same row share the gaps between them. includeEdge also pads the outer edges and the top and
 * bottom. isRtl swaps left and right so that column 0 is on the right.
 */
package app.payment.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView ItemDecoration to add spacing between items in a grid layout.
 */
class GridSpacingDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val isRtl: Boolean,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        // This assumes every item takes exactly one span.
        val column = position % spanCount

        if (includeEdge) {
            if (isRtl) {
                // With spanCount 3 and spacing 30, columns get outer/inner pairs 30/10, 20/20 and
                // 10/30. The outer edges are 30 and each gap adds up to 30; integer division can
                // round.
                outRect.right = spacing - column * spacing / spanCount
                outRect.left = (column + 1) * spacing / spanCount
            } else {
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
            }

            // Only the first row gets top padding, and every item gets bottom padding.
            if (position < spanCount) { // top edge
                outRect.top = spacing
            }
            outRect.bottom = spacing // item bottom
        } else {
            if (isRtl) {
                // With spanCount 3 and spacing 30, columns get outer/inner pairs 0/20, 10/10 and
                // 20/0. The edges stay flush and each gap adds up to 30.
                outRect.right = column * spacing / spanCount
                outRect.left = spacing - (column + 1) * spacing / spanCount
            } else {
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
            }
            // Rows after the first get top spacing, so there is no space above the first row or
            // below the last.
            if (position >= spanCount) {
                outRect.top = spacing // item top
            }
        }
    }
}
