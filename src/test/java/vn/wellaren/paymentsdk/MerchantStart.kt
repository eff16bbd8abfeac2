/*
 * Shared by the pay-routing and method-list tests: the stand-in and the merchant example's start,
 * an option with the merchant's extra settings, the SDK's screen as the system starts it, dialogs and list rows.
 */
package vn.wellaren.paymentsdk

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import vn.wellaren.core.widget.WellarenAlertDialog
import vn.wellaren.example.ExampleHost
import vn.wellaren.example.MerchantActivity
import vn.wellaren.example.MerchantExample
import vn.wellaren.example.PrintingListener
import vn.wellaren.example.ShopOrder
import vn.wellaren.model.Language
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.ui.home.WellarenPaymentSDKActivity
import vn.wellaren.stubs.gateway.GatewayStandIn

/** One merchant start against the stand-in. */
class MerchantStart {
    val standIn: GatewayStandIn = ExampleHost.start(RuntimeEnvironment.getApplication())
    val listener = PrintingListener()
    val shop: MerchantActivity

    init {
        MerchantExample.initialize(RuntimeEnvironment.getApplication())
        // The merchant screen is taken only after the SDK is initialized.
        shop = ExampleHost.merchantActivity()
    }

    /** An earlier payment of this user left its auth token in the SDK's store (as finish() keeps it). */
    fun userHasSavedToken() =
        WellarenPaymentSDK.getCoreComponent().tokenManager.saveToken(USER_ID, AUTH_TOKEN)

    /** The example's option, with the merchant's extra settings ([extra]: bank code, period, app code, token). */
    fun option(
        methods: List<PaymentMethod>,
        user: Boolean = false,
        extra: (PaymentOption.PaymentOptionBuilder) -> PaymentOption.PaymentOptionBuilder = { it }
    ): PaymentOption = extra(
        PaymentOption.newBuilder()
            .withLanguage(Language.ENGLISH)
            .withStyleResId(R.style.WellarenPaymentSDKTheme)
            .withCustomerEmail("buyer@example.com")
            .withCustomerPhone("0901 234 567")
            .withUserId(if (user) USER_ID else "")
            .withAuthToken(if (user) AUTH_TOKEN else "")
            .withSupportedPaymentMethods(methods)
    ).build()

    /**
     * The order id carries the amount, so pays with different amounts send different ids.
     */
    fun pay(option: PaymentOption, amount: Long = 150_000) =
        MerchantExample.pay(shop, ShopOrder("ORD-$amount", amount, "Coffee beans"), option, listener)

    /** The SDK's screen, started from the intent the shop was asked to start; null when another was started. */
    fun sdkActivity(): WellarenPaymentSDKActivity? {
        // Waits up to 10 s and returns null when the shop started nothing.
        val intent = startedBy(shop) ?: return null
        if (intent.component?.className != WellarenPaymentSDKActivity::class.java.name) return null
        // setup() drives the activity through create, start and resume, so its fragments get
        // attached.
        return Robolectric.buildActivity(WellarenPaymentSDKActivity::class.java, intent).setup().get()
    }

    fun stop() {
        standIn.stop()
        // Clears the SDK singleton so the next start's initialize builds it anew.
        WellarenPaymentSDK.clearInstance()
    }

    companion object {
        const val USER_ID = "user01"
        const val AUTH_TOKEN = "AT-user01-0001"

        /** The next activity [from] started (waits for it). */
        fun startedBy(from: Activity, seconds: Long = 10): Intent? {
            var intent: Intent? = null
            // nextStartedActivity takes the intent off the queue, so each call sees the next one
            // started.
            ExampleHost.await(seconds) { intent = shadowOf(from).nextStartedActivity; intent != null }
            return intent
        }

        /** The resumed fragment of [type] the activity shows, once the looper has turned. */
        fun <T : Fragment> Activity.shown(type: Class<T>, seconds: Long = 10): T? {
            var found: T? = null
            ExampleHost.await(seconds) {
                // Only a resumed fragment counts, so one that is being replaced is never returned.
                found = (this as FragmentActivity).supportFragmentManager.fragments
                    .filterIsInstance(type).firstOrNull { it.isResumed }
                found != null
            }
            return found
        }

        /** The newest shown WellarenAlertDialog that is not [old], waiting for it. */
        fun newAlert(old: WellarenAlertDialog? = null, seconds: Long = 10): WellarenAlertDialog? {
            var found: WellarenAlertDialog? = null
            ExampleHost.await(seconds) {
                // An earlier dialog is excluded by identity, since it may still be the latest one
                // shown.
                found = (ShadowDialog.getLatestDialog() as? WellarenAlertDialog)?.takeIf { it !== old && it.isShowing }
                found != null
            }
            return found
        }

        /** The MoMo app is installed and opens its "momo" links. */
        fun installMomo() {
            val app = ComponentName("com.mservice.momotransfer", "com.mservice.momotransfer.Pay")
            val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
            // Adds the activity only once when called more than once.
            pm.addActivityIfNotPresent(app)
            // An implicit startActivity resolves only to filters with CATEGORY_DEFAULT, so this
            // filter needs it to match momo: links.
            pm.addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("momo")
            })
        }

        /** Lays out [list] at phone size so its rows exist. */
        fun layOut(list: RecyclerView) {
            // Exactly 1080 wide and at most 4000 high. Rows beyond that height are not created.
            list.measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST)
            )
            // Laying out at the measured height creates the view holders that
            // findViewHolderForAdapterPosition returns.
            list.layout(0, 0, 1080, list.measuredHeight)
        }

    }
}
