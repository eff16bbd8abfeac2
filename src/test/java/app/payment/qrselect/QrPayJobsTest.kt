/*
 * Runs a QR code payment through MerchantPaymentRun. QrSelectFragment opens with the providers
 * from the pre-order answer, and the buyer switches provider while the order is unpaid. Paying the
 * order by its id then leads to the result screen and the listener.
 */
package app.payment.qrselect

import app.payment.MerchantPaymentRun
import app.payment.awaitFragment
import app.payment.flow.InputPaymentInfo
import app.payment.result.PaymentResultFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import androidx.viewpager.widget.ViewPager
import vn.wellaren.paymentsdk.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.wellaren.example.ExampleHost
import vn.wellaren.paymentsdk.data.model.PaymentMethod

@RunWith(RobolectricTestRunner::class)
class QrPayJobsTest {
    /**
     * Nullable so that tearDown does nothing when the test never built a run.
     */
    private var run: MerchantPaymentRun? = null

    @After
    fun tearDown() { run?.stop() }

    /** QR code → the QR screen with the providers; the order paid by a scanned QR → result screen. */
    @Test
    fun qrScreenPollsTheChosenProviderUntilPaid() {
        val run = MerchantPaymentRun(PaymentMethod.QRCode()).also { run = it }
        // The failure message includes the listener's results, showing why no SDK screen opened.
        val sdk = requireNotNull(run.sdk) { "no SDK screen; listener ${run.listener.results}" }
        val qr = sdk.awaitFragment(QrSelectFragment::class.java)
        assertNotNull(qr)
        assertEquals(sdk.getString(R.string.text_method_qr_code), sdk.findViewById<android.widget.TextView>(R.id.textView_title).text.toString())
        // The payment info is read from the fragment's arguments under this key; the pre-order
        // answer lists two QR providers.
        val info = qr!!.requireArguments().getParcelable<InputPaymentInfo>("py_payment_process_payment_info")!!
        assertEquals(2, info.preOrderResponse.supportedQRs?.size)
        // the buyer picks the second provider; the screen keeps polling the unpaid order
        qr.requireView().findViewById<ViewPager>(R.id.vp_qr_code).currentItem = 1
        ExampleHost.await(4) { false }
        // After the wait the screen is still resumed, so the unpaid order has not ended the flow.
        assertTrue(qr.isResumed)

        // Pays the order by the pre-order's id, after which the result screen must open.
        run.payPage(info.preOrderResponse.orderId!!)
        assertNotNull(sdk.awaitFragment(PaymentResultFragment::class.java))
        ExampleHost.await(8) { run.listener.results.isNotEmpty() }
        assertEquals(0, run.listener.results.single().first)
    }
}
