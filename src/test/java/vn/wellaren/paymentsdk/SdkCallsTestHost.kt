/*
 * Shared by the SDK-call job tests: the stand-in and the merchant example's set-up, the
 * listeners that keep what the SDK hands back, and view clicks under Robolectric.
 */
package vn.wellaren.paymentsdk

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import vn.wellaren.example.ExampleHost
import vn.wellaren.example.MerchantActivity
import vn.wellaren.example.MerchantExample
import vn.wellaren.paymentsdk.data.model.ResponseObject
import vn.wellaren.paymentsdk.data.model.TokenManagerListener
import vn.wellaren.stubs.gateway.GatewayStandIn

object SdkCallsTestHost {
    const val USER_ID = "user01"
    const val AUTH_TOKEN = "AT-user01-0001"

    /** Starts the stand-in, initialises the SDK from the meta-data as the example does, and opens the shop. */
    fun start(): Pair<GatewayStandIn, MerchantActivity> {
        val application = RuntimeEnvironment.getApplication()
        val standIn = ExampleHost.start(application)
        MerchantExample.initialize(application)
        return standIn to ExampleHost.merchantActivity()
    }

    /** The buyer takes more than the SDK's one-second guard between two calls. */
    fun pause() = ShadowSystemClock.advanceBy(Duration.ofMillis(1500))

    /** Lays out the RecyclerView [recyclerId] under [root] and clicks its [index]-th row. */
    fun clickRow(root: View, index: Int, recyclerId: Int) {
        val list = root.findViewById<RecyclerView>(recyclerId)
        // An exact 1080 width and a height of at most 1920; with no measure and layout the
        // RecyclerView creates no view holders and the lookup below gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        (list.findViewHolderForAdapterPosition(index) ?: error("no row $index in ${list.adapter?.itemCount}"))
            .itemView.performClick()
    }

    /** Checks the toolbar control shows "Back" in the title's colour with the title after it, and taps the word. */
    fun tapToolbarWord(activity: Activity) {
        // The word is child 1 of the frame that holds the navigation image.
        val frame = activity.findViewById<View>(R.id.imageView_navigation).parent as ViewGroup
        val word = frame.getChildAt(1) as TextView
        val title = activity.findViewById<TextView>(R.id.textView_title)
        check(word.text.toString() == "Back" && word.isShown) { "no word on the toolbar control" }
        check(word.currentTextColor == title.currentTextColor) { "the word is not in the title's colour" }
        // This takes the x position in the window of the frame and of the title.
        val (frameAt, titleAt) = listOf<View>(frame, title)
            .map { IntArray(2).also(it::getLocationInWindow)[0] }
        // The title must start at or after the frame's right edge.
        check(titleAt >= frameAt + frame.width) { "the title overlaps the control" }
        val x = word.width - word.paddingRight - 1f
        val now = SystemClock.uptimeMillis()
        // Down then up with the same time stamp form one tap on the frame.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            frame.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, word.height / 2f, 0))
        // The click is handled on the main looper, so it is run before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Keeps every answer, so a test can check that exactly one arrived, or none.
 */
class KeptTokens : OnPaymentTokenListener {
    val results = mutableListOf<Pair<Int, ResponseObject?>>()
    override fun onTokensLoaded(groupType: Int, responseObject: ResponseObject?) {
        results.add(groupType to responseObject)
    }
}

class KeptRemoval : TokenManagerListener {
    /**
     * Holds true for each success and the throwable for each failure, in the order they arrive.
     */
    val results = mutableListOf<Any>()
    override fun onRemoveSuccess() {
        results.add(true)
    }

    override fun onRemoveFailed(throwable: Throwable) {
        results.add(throwable)
    }
}
