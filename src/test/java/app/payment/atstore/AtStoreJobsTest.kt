package app.payment.atstore

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentFactory
import app.payment.MerchantPaymentRun
import app.payment.awaitFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.wellaren.example.ExampleHost
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.PaymentMethod

@RunWith(RobolectricTestRunner::class)
class AtStoreJobsTest {
    /**
     * The field stays null if the MerchantPaymentRun constructor throws, because the also block
     * never runs; tearDown then skips stop.
     */
    private var run: MerchantPaymentRun? = null

    @After
    fun tearDown() { run?.stop() }

    /** Pay at store → the payment code screen; find a store → the store map page. */
    @Test
    fun payAtStoreShowsTheCodeAndOpensTheStoreMap() {
        val run = MerchantPaymentRun(PaymentMethod.PayAtStore()).also { run = it }
        // The SDK screen is null when the first started activity was not the SDK's, so the message
        // shows what the listener got instead.
        val sdk = requireNotNull(run.sdk) { "no SDK screen; listener ${run.listener.results}" }
        val screen = sdk.awaitFragment(PaymentAtStoreFragment::class.java)
        assertNotNull(screen)
        assertTrue(screen!!.requireView().findViewById<TextView>(R.id.tv_payment_code).text.isNotBlank())
        screen.requireView().findViewById<View>(R.id.btn_find_store).performClick()
        val web = sdk.awaitFragment(PaymentWebFragment::class.java)
        val page = shadowOf(web!!.requireView().findViewById<WebView>(R.id.web_view))
        // The map page must load exactly the URL kept in the string resource, read through the
        // same activity's resources.
        assertEquals(sdk.getString(R.string.text_at_store_url_map), page.lastLoadedUrl)
        // the map page can be made again by the system, as after a rotation
        assertNotNull(FragmentFactory().instantiate(javaClass.classLoader!!, PaymentWebFragment::class.java.name))
    }
}
