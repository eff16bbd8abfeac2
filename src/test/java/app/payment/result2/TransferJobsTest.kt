/*
 * Drives the pay-by-transfer flow end to end under Robolectric through MerchantPaymentRun. The run
 * starts the SDK screen, the test follows it into PayTransferActivity, and the run's transfer
 * calls put money on the order the transfer screen polls. One test follows a short payment through
 * the transfer result, a second QR and the paid result screen, until both activities finish with
 * RESULT_OK and the listener gets 0. The other test works the screen's copy, guideline, save,
 * share and leave controls, and leaving reports 2 to the listener. Each test stores its run in the
 * field before anything can fail, so tearDown stops it either way.
 */
package app.payment.result2

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentFactory
import org.robolectric.shadows.ShadowDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.payment.MerchantPaymentRun
import app.payment.awaitFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.wellaren.example.ExampleHost
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.SdkCallsTestHost
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.ui.transfer.PayTransferActivity
import app.payment.result.PaymentResultFragment

@RunWith(RobolectricTestRunner::class)
class TransferJobsTest {
    /**
     * Nullable so that tearDown does nothing when a test failed before it made a run.
     */
    private var run: MerchantPaymentRun? = null

    @After
    fun tearDown() { run?.stop() }

    /**
     * Transfer → the transfer screen polls the order; a short transfer → the transfer result, pay the
     * remainder → a new QR; the rest paid → the result screen → listener 0, and the activity's result closes the SDK.
     */
    @Test
    fun underpaidTransferPaysTheRemainderThenEnds() {
        // The also block puts the run into the field at once, so a later failed assertion still
        // leaves tearDown something to stop.
        val run = MerchantPaymentRun(PaymentMethod.PayTransfer()).also { run = it }
        // The failure message includes the listener's results, so a start that ended at once shows
        // what the merchant got instead of a screen.
        val sdk = requireNotNull(run.sdk) { "no SDK screen; listener ${run.listener.results}" }
        val transfer = requireNotNull(run.next(sdk, PayTransferActivity::class.java))
        val screen = requireNotNull(transfer.awaitFragment(PayTransferFragment::class.java))
        // The order id comes from the fragment's arguments under "py_progress_extra". Each later
        // run.transfer pays onto this same order, which is the one the screen polls.
        val orderId = screen.requireArguments().getParcelable<PaymentResult.PreOrderInfo>("py_progress_extra")!!
            .preOrderResponse.orderId!!
        // The predicate never holds, so this only lets four seconds pass, giving the polling
        // several rounds with nothing paid.
        ExampleHost.await(4) { false }
        assertTrue("nothing paid yet: the screen keeps polling", screen.isResumed)

        // 50 000 is short of the order, so the polled answer routes to TransferResultFragment
        // rather than the result screen.
        run.transfer(orderId, 50_000.0)
        val under = requireNotNull(transfer.awaitFragment(TransferResultFragment::class.java)) { ExampleHost.describe(transfer) }
        under.requireView().findViewById<View>(R.id.btn_pay_again).performClick()
        val again = requireNotNull(transfer.awaitFragment(PayTransferFragment::class.java))
        // Paying again builds a new PayTransferFragment instead of returning to the old one.
        assertNotSame(screen, again)
        // The new screen counts as ready only once its QR image view holds a drawable, that is,
        // once a QR was fetched and shown.
        assertTrue(ExampleHost.await { again.requireView().findViewById<android.widget.ImageView>(R.id.iv_qr_pay).drawable != null })

        // Together with the earlier 50 000, this settles the order, so the flow ends on
        // PaymentResultFragment.
        run.transfer(orderId, 100_000.0)
        assertNotNull(transfer.awaitFragment(PaymentResultFragment::class.java))
        // The result screen closes by itself, so the test waits up to eight seconds for the
        // listener's first entry, whose group code must be 0.
        ExampleHost.await(8) { run.listener.results.isNotEmpty() }
        assertEquals(0, run.listener.results.single().first)
        assertTrue(ExampleHost.await(3) { transfer.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(transfer).resultCode)
        // Robolectric does not hand the transfer activity's result back to the SDK activity, so
        // the test feeds RESULT_OK with no data for the intent the SDK started. Only then does the
        // SDK activity finish.
        shadowOf(sdk).receiveResult(shadowOf(sdk).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertTrue(sdk.isFinishing)
    }

    /** Copy account and amount, the guideline, save and share the QR through the FileProvider, and leaving asks first → 2. */
    @Test
    fun transferScreenCopiesSharesAndAsksBeforeLeaving() {
        val run = MerchantPaymentRun(PaymentMethod.PayTransfer()).also { run = it }
        val sdk = requireNotNull(run.sdk) { "no SDK screen; listener ${run.listener.results}" }
        val transfer = requireNotNull(run.next(sdk, PayTransferActivity::class.java))
        val screen = requireNotNull(transfer.awaitFragment(PayTransferFragment::class.java))
        val view = screen.requireView()
        // The system clipboard is read after each copy click to see what that control copied.
        val clipboard = transfer.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // a control whose face is placeholder art shows its word beside it
        fun View.word() = ((parent as ViewGroup).getChildAt(1) as TextView).text.toString()
        // word reads the second child of the control's parent, so the label must sit at index 1
        // next to the icon.
        assertEquals("Copy", view.findViewById<View>(R.id.iv_accountNumberCopy).word())
        view.findViewById<View>(R.id.iv_accountNumberCopy).performClick()
        assertEquals("0011223344556", clipboard.primaryClip!!.getItemAt(0).text.toString())
        view.findViewById<View>(R.id.layout_money).findViewById<View>(R.id.iv_copy).performClick()
        // The amount is copied as plain digits, with no grouping or currency sign.
        assertEquals("150000", clipboard.primaryClip!!.getItemAt(0).text.toString())

        view.findViewById<View>(R.id.tv_transfer_guide).performClick()
        // Up to two seconds are given for the guideline to become the latest dialog.
        assertTrue(ExampleHost.await(2) { ShadowDialog.getLatestDialog() is GuidelineDialog })
        val close = ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_close)
        assertEquals("Close", close.word())
        close.performClick()
        // After Close, the latest dialog is still the guideline dialog, now no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        view.findViewById<View>(R.id.layout_save).performClick()
        // The MediaStore image table is queried and must hold exactly one row, so one save adds
        // one image.
        assertTrue("the QR image is saved to the gallery", ExampleHost.await(3) {
            transfer.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { it.count } == 1
        })

        view.findViewById<View>(R.id.layout_share).performClick()
        var shared: Intent? = null
        // nextStartedActivity consumes what it returns, so the loop keeps the first started
        // activity it sees and stops there.
        ExampleHost.await(3) { shared = shadowOf(transfer).nextStartedActivity; shared != null }
        assertEquals(Intent.ACTION_SEND, shared!!.action)
        // The shared image goes out as a content URI whose authority ends in "fileprovider", not
        // as a file path.
        assertTrue(shared!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority!!.endsWith("fileprovider"))

        // a storage request the system interrupts brings no answer: nothing happens
        screen.onRequestPermissionsResult(6123, emptyArray(), IntArray(0))

        // The toolbar word asks before leaving rather than closing at once.
        SdkCallsTestHost.tapToolbarWord(transfer)
        var confirm: DialogFragment? = null
        // The question is a child fragment of the transfer screen. The wait lasts until its view
        // exists, because the click below needs that view.
        ExampleHost.await(3) { confirm = screen.childFragmentManager.fragments.filterIsInstance<ConfirmDialogFragment>().firstOrNull(); confirm?.view != null }
        // the question can be made again by the system, as after a rotation
        assertNotNull(FragmentFactory().instantiate(javaClass.classLoader!!, ConfirmDialogFragment::class.java.name))
        // Confirming leaves the flow: the listener gets a single entry with code 2, and the
        // transfer activity finishes.
        confirm!!.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(2, run.listener.results.single().first)
        assertTrue(transfer.isFinishing)
    }
}
