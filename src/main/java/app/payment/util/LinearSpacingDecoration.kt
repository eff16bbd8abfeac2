package app.payment.util

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView ItemDecoration to add spacing between the items of a linear list: every item but
 * the first gets the spacing, in pixels, above it.
 */
class LinearSpacingDecoration(
    context: Context,
    private val spacing: Float
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // RecyclerView.NO_POSITION is -1, so a view that is being removed or is not yet bound gets
        // no spacing. The first item gets none either.
        if (parent.getChildAdapterPosition(view) > 0) {
            // The fraction is dropped: a spacing of 8.7 gives 8 pixels.
            outRect.top = spacing.toInt()
        }
    }
}
