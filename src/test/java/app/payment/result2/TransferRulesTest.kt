package app.payment.result2

import android.graphics.Bitmap
import android.os.Looper
import android.util.Base64
import androidx.fragment.app.Fragment
import app.payment.MerchantPaymentRun
import app.payment.awaitFragment
import app.payment.qrselect.NotProcessingPredicate
import app.payment.transfer.state.PayTransferViewState
import app.payment.transfer.state.PaymentAction
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.wellaren.example.ExampleHost
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse
import vn.wellaren.paymentsdk.data.model.OrderStatus
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.QRPay
import vn.wellaren.paymentsdk.ui.transfer.PayTransferActivity
import app.payment.result.PaymentResultFragment

@RunWith(RobolectricTestRunner::class)
class TransferRulesTest {
    /**
     * Kept in a field so tearDown stops it even when an assertion fails midway. It stays null when
     * a test starts no run.
     */
    private var run: MerchantPaymentRun? = null

    @After
    fun tearDown() { run?.stop() }

    /**
     * Every order totals 150 000. received is the amount the gateway says was paid, or null when
     * it says none.
     */
    private fun order(status: OrderStatus?, received: Double?) = GetOrderInfoResponse(status, "SO1", 150_000.0, received)

    /** Polling stops on the first answer that is no longer processing and, after a part payment, tells of a new amount. */
    @Test
    fun pollingStopsOnlyOnANewSettledAnswer() {
        // With no earlier part payment (null), any answer that is no longer PROCESSING ends
        // polling, FAILURE included.
        val first = ExpectedAmountPredicate(null)
        assertFalse(first.test(order(OrderStatus.PROCESSING, null)))
        assertTrue(first.test(order(OrderStatus.FAILURE, 50_000.0)))
        assertTrue(first.test(order(OrderStatus.SUCCESS, 150_000.0)))

        // paying the remainder after 50 000: the old amount is still "processing", a new one ends the polling
        val again = ExpectedAmountPredicate(50_000.0)
        // An answer still carrying the old 50 000 is mapped back to PROCESSING, so the earlier
        // part payment is not shown again as the result.
        val reset = ProcessingStatusResetMapper(50_000.0)
        assertFalse(again.test(order(OrderStatus.FAILURE, 50_000.0)))
        assertEquals(OrderStatus.PROCESSING, reset.apply(order(OrderStatus.FAILURE, 50_000.0)).orderStatus)
        // A new amount alone is not enough. 80 000 differs from 50 000 but is still PROCESSING, so
        // polling goes on.
        assertFalse(again.test(order(OrderStatus.PROCESSING, 80_000.0)))
        assertTrue(again.test(order(OrderStatus.SUCCESS, 150_000.0)))
        assertEquals(OrderStatus.SUCCESS, reset.apply(order(OrderStatus.SUCCESS, 150_000.0)).orderStatus)

        // the QR screen and a failed lookup
        assertFalse(NotProcessingPredicate.test(order(OrderStatus.PROCESSING, null)))
        assertTrue(NotProcessingPredicate.test(order(OrderStatus.SUCCESS, 150_000.0)))
        // A failed lookup becomes PROCESSING, so polling keeps going instead of ending on the
        // error.
        assertEquals(OrderStatus.PROCESSING, ProcessingStatusFallback.apply(RuntimeException()).orderStatus)
    }

    /** The QR from qrpay is Base64 PNG data; data that is not Base64 fails. */
    @Test
    fun qrCodeDecoderDecodesTheBase64Image() {
        // A 29×29 PNG. Its width is checked after decoding to show the bytes went through intact.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(29, 29, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val action = QrCodeDecoder.apply(QRPay("SO1", Base64.encodeToString(png, Base64.DEFAULT)))
        assertEquals(29, (action as PaymentAction.ShowQrCode).qrImage.width)
        // '*' is outside the Base64 alphabet, so decoding throws and runCatching records a
        // failure.
        assertTrue(runCatching { QrCodeDecoder.apply(QRPay("SO1", "not*base64")) }.isFailure)
    }

    /** The polled order goes by paid amount: processing stays, under/over/extra → transfer result, exact → result. */
    @Test
    fun orderStatusRoutesByPaidAmount() {
        // Also stored in the field so tearDown stops it. The local val shadows the field's name.
        val run = MerchantPaymentRun(PaymentMethod.PayTransfer()).also { run = it }
        val transfer = requireNotNull(run.next(requireNotNull(run.sdk), PayTransferActivity::class.java))
        var screen = requireNotNull(transfer.awaitFragment(PayTransferFragment::class.java))
        // The pre-order info the transfer screen was opened with. It is reused to reopen that
        // screen and to build its view state.
        val info = screen.requireArguments().getParcelable<PaymentResult.PreOrderInfo>("py_progress_extra")!!

        fun route(status: OrderStatus, received: Double?): Fragment? {
            // After a case that replaced the transfer screen, it is no longer resumed.
            // showProgress reopens it, so every case starts from the transfer screen.
            if (!screen.isResumed) {
                transfer.transferPresenter.showProgress(info)
                screen = requireNotNull(transfer.awaitFragment(PayTransferFragment::class.java))
            }
            screen.handleAction(PaymentAction.ShowOrderInfo(order(status, received)), PayTransferViewState.fromPreOrderInfo(info))
            // Idling the main looper commits the fragment transaction before the container is
            // read.
            shadowOf(Looper.getMainLooper()).idle()
            return transfer.supportFragmentManager.findFragmentById(R.id.fragment_container)
        }
        // The cast also asserts that a TransferResultFragment is shown.
        fun transferResult(f: Fragment?) = (f as TransferResultFragment).requireArguments().getParcelable<PaymentResult.PaymentExtra>("py_result_extra")

        // PROCESSING leaves the very same screen in place.
        assertSame(screen, route(OrderStatus.PROCESSING, null))
        // Against the 150 000 total: 50 000 is short, 200 000 is 50 000 over, and 140 000 is 10
        // 000 short.
        assertTrue(transferResult(route(OrderStatus.FAILURE, 50_000.0)) is PaymentResult.PaymentExtra.Insufficient)
        assertTrue(transferResult(route(OrderStatus.SUCCESS, 200_000.0)) is PaymentResult.PaymentExtra.Extra)
        assertTrue(transferResult(route(OrderStatus.SUCCESS_EXTRA, 200_000.0)) is PaymentResult.PaymentExtra.SuccessExtra)
        assertTrue(transferResult(route(OrderStatus.SUCCESS_INSUFFICIENT, 140_000.0)) is PaymentResult.PaymentExtra.SuccessInsufficient)
        // a paid order whose amount the gateway does not tell is paid too
        assertTrue(route(OrderStatus.SUCCESS, null) is PaymentResultFragment)
        assertTrue(route(OrderStatus.SUCCESS, 150_000.0) is PaymentResultFragment)
        // the result screen closes by itself and hands the payment to the shop
        assertTrue(ExampleHost.await(8) { run.listener.results.isNotEmpty() })
        // An exact payment hands the shop 0 as the first value of its result.
        assertEquals(0, run.listener.results.single().first)
        // an overpaid order continues with what was received, as its close does
        (route(OrderStatus.SUCCESS, 200_000.0) as TransferResultFragment).requireView().findViewById<android.view.View>(R.id.btn_continue).performClick()
        // The paid amount is the 200 000 received, not the order's 150 000.
        assertEquals(200_000.0, run.listener.results.last().second?.data?.paidAmount)
    }
}
