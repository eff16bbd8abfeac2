/*
 * Snaps a RecyclerView so that the child nearest the container's center ends up centered, on
 * either scroll axis. After attachToRecyclerView, a scroll listener waits for motion to settle,
 * picks the center child with findSnapView, and smooth-scrolls by the offset from
 * calculateDistanceToFinalSnap. snapToPosition centers a given adapter position on demand. The
 * axis checks compare the passed helper by identity against the cached horizontalHelper, so
 * helpers must come from the caching accessors.
 */
package app.payment.qrselect.widget

import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

class SnapHelper : LinearSnapHelper() {
    private var verticalHelper: OrientationHelper? = null
    private var horizontalHelper: OrientationHelper? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Set by every state change except an IDLE that follows one, so a snap check runs only on the
     * IDLE after some activity.
     */
    private var snapPending = false

    // Snaps the item closest to the center once scrolling has settled
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // An IDLE with nothing armed only arms the flag. The corrective smoothScrollBy passes
            // through a settling state, which re-arms the flag, so the result is checked once more
            // when it settles.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && snapPending) {
                if (recyclerView.layoutManager != null) {
                    val snapView = findSnapView(recyclerView.layoutManager)
                    if (snapView != null) {
                        val snapDistance: IntArray =
                                calculateDistanceToFinalSnap(recyclerView.layoutManager!!, snapView)
                        recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1])
                    }
                }
                snapPending = false
            } else {
                snapPending = true
            }
        }
    }

    fun snapToPosition(position: Int, smooth: Boolean) {
        // Does nothing until attachToRecyclerView has stored a RecyclerView that has a layout
        // manager.
        val rv = recyclerView ?: return

        val lm: RecyclerView.LayoutManager = rv.layoutManager ?: return

        // A target that is laid out is centered exactly. Otherwise the code falls back to the
        // layout manager's own scroll to that position, which this code does not center; a smooth
        // scroll still settles and triggers the listener's snap.
        val vh: RecyclerView.ViewHolder? = rv.findViewHolderForAdapterPosition(position)
        if (vh != null) {
            val distance = calculateDistanceToFinalSnap(lm, vh.itemView)
            if (smooth)
                rv.smoothScrollBy(distance[0],distance[1])
            else
                rv.scrollBy(distance[0],distance[1])
        }else{
            if (smooth)
                rv.smoothScrollToPosition(position)
            else
                rv.scrollToPosition(position)
        }
    }

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        // Super is not called, so the base class's fling handling is not installed. Snapping comes
        // only from scrollListener and snapToPosition.
        this.recyclerView = recyclerView
        recyclerView?.addOnScrollListener(scrollListener)
    }

    private fun verticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        // The helper is rebuilt when the layout manager changes, so the cached helper always
        // measures the current one.
        if (verticalHelper == null || verticalHelper!!.layoutManager !== layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager)
        }
        return verticalHelper!!
    }

    private fun horizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        if (horizontalHelper == null || horizontalHelper!!.layoutManager !== layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager)
        }
        return horizontalHelper!!
    }

    /**
     * Finds the child whose center is closest to the center of the container.
     *
     * @return the view which is considered as the one which should be snapped to
     */
    private fun findCenterView(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper): View? {

        val childCount = layoutManager.childCount
        if (childCount == 0) {
            return null
        }
        var closestChild: View? = null
        val center: Int
        var absClosest = Int.MAX_VALUE

        // Example: a width of 1000 with 100 padding on each side gives 100 + 800 / 2 = 500.
        // Without clipToPadding, the center is end / 2.
        center = if (layoutManager.clipToPadding) {
            helper.startAfterPadding + helper.totalSpace / 2
        } else {
            helper.end / 2
        }
        var i = 0
        while (i < childCount) {
            val child = layoutManager.getChildAt(i)
            var childCenter = 0
            // Uses x and y, which include translation. The axis choice relies on helper being the
            // cached horizontalHelper instance.
            childCenter = if (helper === horizontalHelper) {
                (child!!.x + child.width / 2).toInt()
            } else {
                (child!!.y + child.height / 2).toInt()
            }
            val absDistance = Math.abs(childCenter - center)

            // The strict comparison keeps the first of two equally close children.
            if (absDistance < absClosest) {
                closestChild = child
                absClosest = absDistance
            }
            i++
        }
        return closestChild
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
        if (layoutManager == null) {
            return null
        }

        if (layoutManager.canScrollVertically()) {
            return findCenterView(layoutManager, verticalHelper(layoutManager))
        } else if (layoutManager.canScrollHorizontally()) {
            return findCenterView(layoutManager, horizontalHelper(layoutManager))
        }
        return null
    }

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray {
        val out = IntArray(2)
        // An axis the layout manager cannot scroll gets 0.
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(layoutManager, targetView, horizontalHelper(layoutManager))
        } else {
            out[0] = 0
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(layoutManager, targetView, verticalHelper(layoutManager))
        } else {
            out[1] = 0
        }
        return out
    }

    private fun distanceToCenter(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View,
        helper: OrientationHelper
    ): Int {
        val childCenter: Int
        childCenter = if (helper === horizontalHelper) {
            (targetView.x + targetView.width / 2).toInt()
        } else {
            (targetView.y + targetView.height / 2).toInt()
        }
        val containerCenter: Int
        containerCenter = if (layoutManager.clipToPadding) {
            helper.startAfterPadding + helper.totalSpace / 2
        } else {
            helper.end / 2
        }
        // A positive value means the child is past the center. For example, a child center of 520
        // against 500 gives 20, and scrolling by 20 brings the child to 500.
        return childCenter - containerCenter
    }
}
