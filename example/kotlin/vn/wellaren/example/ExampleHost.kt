/*
 * The Android host of the example under Robolectric (not the SDK's): the merchant app's manifest meta-data,
 * the gateway stand-in on loopback, and the main looper turned while the SDK works, with what it opened.
 */
package vn.wellaren.example

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import vn.wellaren.stubs.gateway.GatewayStandIn

object ExampleHost {
    const val MERCHANT_ID = "800001"
    const val SECRET_KEY = "sk-standin-800001-Qm9x"

    /** Starts the stand-in on a free loopback port and writes the merchant's meta-data, the base URL among it. */
    fun start(application: Application): GatewayStandIn {
        val standIn = GatewayStandIn("stubs/gateway/gateway-data.json", 0)
        val port = standIn.start()
        val metaData = Bundle().apply {
            putString("vn.wellaren.sdk.MerchantId", MERCHANT_ID)
            putString("vn.wellaren.sdk.SecretKey", SECRET_KEY)
            putString("vn.wellaren.sdk.BaseUrl", "http://127.0.0.1:$port/")
        }
        // The meta-data goes into the package info the shadow package manager hands out, so it
        // must be written before MerchantExample.initialize reads it.
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName)
            .applicationInfo.metaData = metaData
        // a device's clock has run for a while when the shop calls the SDK
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        return standIn
    }

    fun merchantActivity(): MerchantActivity = Robolectric.buildActivity(MerchantActivity::class.java).setup().get()

    /** Turns the main looper (and the clock) until the condition holds or the time is up. */
    fun await(seconds: Long = 10, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return true
            Thread.sleep(20)
        }
        // With seconds at zero or below the loop never runs, and this one check decides.
        return condition()
    }

    /** Waits for the next activity that [from] starts, and starts it. */
    fun <T : Activity> nextActivity(from: Activity, type: Class<T>, seconds: Long = 10): T? {
        var intent: Intent? = null
        // Peeking leaves the intent queued; nextStartedActivity below takes it off.
        await(seconds) { intent = shadowOf(from).peekNextStartedActivity(); intent != null }
        val started = shadowOf(from).nextStartedActivity ?: return null
        // A started activity of another class is still taken off the queue, and null comes back.
        if (started.component?.className != type.name) return null
        return Robolectric.buildActivity(type, started).setup().get()
    }

    /** The activity and the fragments it shows, as the example prints them. */
    fun describe(activity: Activity): String {
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
            .joinToString { it.javaClass.simpleName }
        return "${activity.javaClass.simpleName} [$fragments]"
    }

}
