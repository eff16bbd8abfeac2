package vn.wellaren.paymentsdk.ui.home

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import app.payment.MerchantPaymentRun
import app.payment.awaitFragment
import app.payment.result.PaymentResultFragment
import app.payment.status.PaymentStatusDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import vn.wellaren.example.ExampleHost
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.PaymentMethod

@RunWith(RobolectricTestRunner::class)
class AppLinkJobsTest {
    private var run: MerchantPaymentRun? = null

    @After
    fun tearDown() { run?.stop() }

    /** E-wallet from the start: the SDK opens the payment page and goes to the background; returns the order id. */
    private fun startEWallet(): String {
        val run = MerchantPaymentRun(PaymentMethod.EWallet()).also { run = it }
        val sdk = requireNotNull(run.sdk) { "no SDK screen; listener ${run.listener.results}" }
        val page = requireNotNull(shadowOf(sdk).nextStartedActivity?.data) { "no payment page opened" }
        println("page $page, ${ExampleHost.describe(sdk)}")
        // The SDK screen is paused and stopped, as when the payment page takes over.
        run.controller!!.pause().stop()
        // The page URL ends in the order id.
        return page.lastPathSegment!!
    }

    private fun link(orderNo: String) = Intent(Intent.ACTION_VIEW, Uri.parse("wellarenpay://payment?order_no=$orderNo"))

    /** The app link of the paid order → the status dialog polls it → the result screen. */
    @Test
    fun appLinkReturnChecksTheOrderAndShowsTheResult() {
        val orderId = startEWallet()
        val run = run!!
        run.payPage(orderId)
        // The link arrives as a new intent, then the screen comes back to the front.
        run.controller!!.newIntent(link(orderId)).restart().resume()
        println("dialog ${ShadowDialog.getLatestDialog()} listener ${run.listener.results}")
        assertTrue(ShadowDialog.getLatestDialog() is PaymentStatusDialog)
        val result = run.sdk!!.awaitFragment(PaymentResultFragment::class.java)
        println("${ExampleHost.describe(run.sdk!!)} listener ${run.listener.results}")
        assertNotNull(result)
    }

    /** Back in the SDK without the link → the warning once; "complete" → the status check. */
    @Test
    fun resumeWithPendingTransactionWarnsOnceThenChecksStatus() {
        startEWallet()
        val controller = run!!.controller!!
        val sdk = controller.get()
        // No warning is shown before the user returns.
        assertNull(sdk.alertDialog)
        controller.restart().resume()
        val warning = requireNotNull(sdk.alertDialog) { "no warning on return" }
        assertTrue(warning.isShowing)
        // A second return shows the same dialog again instead of a new one.
        controller.pause().stop().restart().resume()
        assertEquals(warning, ShadowDialog.getLatestDialog())
        // The positive button asks for the status check.
        warning.findViewById<View>(R.id.btn_positive).performClick()
        ExampleHost.await(2) { ShadowDialog.getLatestDialog() is PaymentStatusDialog }
        assertTrue(ShadowDialog.getLatestDialog() is PaymentStatusDialog)
    }

    /** Closing the warning on return cancels the payment: the merchant gets 2. */
    @Test
    fun closingTheWarningOnReturnCancels() {
        // a browser with a tab service: the payment page opens in its tab
        val application = RuntimeEnvironment.getApplication()
        // A browser is registered that handles browsable http links and offers a custom tabs
        // service.
        val browser = ComponentName("com.android.chrome", "com.android.chrome.Main")
        shadowOf(application.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme("http") })
            addServiceIfNotPresent(browser)
            addIntentFilterForService(browser, IntentFilter("android.support.customtabs.action.CustomTabsService"))
        }
        // Binding to the browser succeeds here with a null binder.
        shadowOf(application).setComponentNameAndServiceForBindService(browser, null)
        startEWallet()
        val controller = run!!.controller!!
        controller.restart().resume()
        val warning = requireNotNull(controller.get().alertDialog) { "no warning on return" }
        // The negative button closes the warning and cancels the payment.
        warning.findViewById<View>(R.id.btn_negative).performClick()
        ExampleHost.await(2) { run!!.listener.results.isNotEmpty() }
        assertEquals(2, run!!.listener.results.single().first)
        // the browser's tab service, bound for the payment page, is let go with the screen
        controller.pause().stop().destroy()
        // Destroying the screen unbinds the tab service connection.
        assertTrue(shadowOf(application).unboundServiceConnections.isNotEmpty())
    }

    /**
     * Order-number matching on return: a link for another order finishes with the expired message, also when
     * the link opens a new SDK screen (the pending payment is read before the state is reset); the paid order's
     * link on a new screen is checked; once nothing is pending a link finishes with the unknown message.
     */
    @Test
    fun appLinkIsMatchedAgainstThePendingOrder() {
        val orderId = startEWallet()
        val run = run!!
        val expired = RuntimeEnvironment.getApplication().getString(R.string.text_app_link_order_expired)
        val unknown = RuntimeEnvironment.getApplication().getString(R.string.text_app_link_order_unknown)
        // A link for another order arrives at the screen that is already open.
        run.controller!!.newIntent(link("SO-OTHER"))
        assertEquals(1 to expired, run.listener.results.last().let { it.first to it.second?.message })

        // A new screen opened by the wrong order's link still reports expired, because the pending
        // payment is read before the state is reset.
        Robolectric.buildActivity(WellarenPaymentSDKActivity::class.java, link("SO-OTHER")).setup()
        assertEquals(1 to expired, run.listener.results.last().let { it.first to it.second?.message })

        run.payPage(orderId)
        val opened = Robolectric.buildActivity(WellarenPaymentSDKActivity::class.java, link(orderId)).setup().get()
        assertTrue(ShadowDialog.getLatestDialog() is PaymentStatusDialog)
        assertNotNull(opened.awaitFragment(PaymentResultFragment::class.java))

        // The paid order's payment has finished, so nothing is pending and the same link gives the
        // unknown message.
        Robolectric.buildActivity(WellarenPaymentSDKActivity::class.java, link(orderId)).setup()
        assertEquals(1 to unknown, run.listener.results.last().let { it.first to it.second?.message })
    }
}
