package app.payment

import android.app.Activity
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.RuntimeEnvironment
import vn.wellaren.example.ExampleHost
import vn.wellaren.example.MerchantActivity
import vn.wellaren.example.MerchantExample
import vn.wellaren.example.PrintingListener
import vn.wellaren.example.ShopOrder
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.ui.home.WellarenPaymentSDKActivity
import vn.wellaren.stubs.gateway.GatewayStandIn

/** The merchant app's start for one method, against the stand-in (shared by the screen tests of the payment methods). */
class MerchantPaymentRun(method: PaymentMethod, amount: Long = 150_000) {
    val standIn: GatewayStandIn = ExampleHost.start(RuntimeEnvironment.getApplication())
    val listener = PrintingListener()
    val shop: MerchantActivity
    /** The SDK's screen as the system runs it (lifecycle and new intents go through it). */
    val controller: ActivityController<WellarenPaymentSDKActivity>?
    val sdk: WellarenPaymentSDKActivity? get() = controller?.get()

    init {
        // This runs before pay(), which relies on it.
        MerchantExample.initialize(RuntimeEnvironment.getApplication())
        shop = ExampleHost.merchantActivity()
        MerchantExample.pay(shop, ShopOrder("ORD-2001", amount, "Tea"), MerchantExample.option(listOf(method)), listener)
        var started: Intent? = null
        // nextStartedActivity takes the intent off the queue, so a later look sees only what
        // starts after it.
        ExampleHost.await { started = shadowOf(shop).nextStartedActivity; started != null }
        // The controller stays null when the shop starts some other activity, and callers then see
        // why in the listener's results.
        controller = started?.takeIf { it.component?.className == WellarenPaymentSDKActivity::class.java.name }
            ?.let { Robolectric.buildActivity(WellarenPaymentSDKActivity::class.java, it).setup() }
    }

    private val others = mutableListOf<ActivityController<*>>()

    /** The activity the SDK's screen starts next (e.g. PayTransferActivity), run as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T? {
        var started: Intent? = null
        // Peeking leaves the intent queued, so a null return still lets the caller look again.
        ExampleHost.await { started = shadowOf(from).peekNextStartedActivity(); started != null }
        if (started?.component?.className != type.name) return null
        // Kept so stop() can end this screen too.
        return Robolectric.buildActivity(type, started).setup().also { others.add(it) }.get()
    }

    /** The payer's bank: POST /stub/transfer {"OrderID","Amount"}. */
    fun transfer(orderId: String, amount: Double) = post("/stub/transfer", "application/json", "{\"OrderID\":\"$orderId\",\"Amount\":$amount}")

    /** The payment page (a partner app or a scanned QR): POST /stub/pay/<OrderID> action=pay. */
    fun payPage(orderId: String) = post("/stub/pay/$orderId", "application/x-www-form-urlencoded", "action=pay")

    private fun post(path: String, type: String, body: String): Int {
        val c = URL(standIn.baseUrl + path).openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", type)
        c.outputStream.use { it.write(body.toByteArray()) }
        // Reading responseCode sends the request; the connection is closed only after that.
        return c.responseCode.also { c.disconnect() }
    }

    fun stop() {
        // a status dialog still polling would report into the next test's SDK
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        // screens still counting down or polling would too
        (others + listOfNotNull(controller)).forEach { runCatching { it.pause().stop().destroy() } }
        standIn.stop()
        WellarenPaymentSDK.clearInstance()
    }
}

/** The fragment of [type] the activity shows once the looper has turned, or null. */
fun <T : Fragment> Activity.awaitFragment(type: Class<T>, seconds: Long = 10): T? {
    var found: T? = null
    ExampleHost.await(seconds) {
        // Only a resumed instance counts; one still in the back stack or being removed is skipped.
        // Null comes back if none turns up in time.
        found = (this as FragmentActivity).supportFragmentManager.fragments.filterIsInstance(type).firstOrNull { it.isResumed }
        found != null
    }
    return found
}
