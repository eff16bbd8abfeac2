package app.payment.result2

import android.app.Activity
import android.content.Intent
import android.view.View
import app.payment.JobsCRun
import app.payment.awaitFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.wellaren.example.ExampleHost
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.ui.transfer.PayTransferActivity
import app.payment.result.PaymentResultFragment as ResultScreen

@RunWith(RobolectricTestRunner::class)
class TransferJobsTest {
    private var run: JobsCRun? = null

    @After
    fun tearDown() { run?.stop() }

    /**
     * J6: transfer → the transfer screen polls the order; a short transfer → the transfer result, pay the
     * remainder → a new QR; the rest paid → the result screen → listener 0, and the activity's result closes the SDK.
     */
    @Test
    fun underpaidTransferPaysTheRemainderThenEnds() {
        val run = JobsCRun(PaymentMethod.PayTransfer()).also { run = it }
        val sdk = requireNotNull(run.sdk) { "no SDK screen; listener ${run.listener.results}" }
        val transfer = requireNotNull(ExampleHost.nextActivity(sdk, PayTransferActivity::class.java))
        val screen = requireNotNull(transfer.awaitFragment(PayTransferFragment::class.java))
        val orderId = screen.requireArguments().getParcelable<PaymentResult.PreOrderInfo>("py_progress_extra")!!
            .preOrderResponse.orderId!!
        ExampleHost.await(4) { false }
        assertTrue("nothing paid yet: the screen keeps polling", screen.isResumed)

        run.transfer(orderId, 50_000.0)
        val under = requireNotNull(transfer.awaitFragment(PaymentResultFragment::class.java)) { ExampleHost.describe(transfer) }
        under.requireView().findViewById<View>(R.id.btn_pay_again).performClick()
        val again = requireNotNull(transfer.awaitFragment(PayTransferFragment::class.java))
        assertNotSame(screen, again)
        assertTrue(ExampleHost.await { again.requireView().findViewById<android.widget.ImageView>(R.id.iv_qr_pay).drawable != null })

        run.transfer(orderId, 100_000.0)
        assertNotNull(transfer.awaitFragment(ResultScreen::class.java))
        ExampleHost.await(8) { run.listener.results.isNotEmpty() }
        assertEquals(0, run.listener.results.single().first)
        assertTrue(transfer.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(transfer).resultCode)
        shadowOf(sdk).receiveResult(shadowOf(sdk).nextStartedActivityForResult?.intent ?: Intent(sdk, PayTransferActivity::class.java), Activity.RESULT_OK, null)
        assertTrue(sdk.isFinishing)
    }
}
