package vn.wellaren.core

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcel
import java.io.ByteArrayInputStream
import java.io.StringReader
import java.text.SimpleDateFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import vn.wellaren.core.util.DateUtils
import vn.wellaren.core.util.Ln
import vn.wellaren.example.ExampleHost
import vn.wellaren.example.MerchantExample
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.ResponseData
import vn.wellaren.stubs.gateway.GatewayStandIn

/** Rules of the core helpers that log, date, store and hand results through. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    @Test
    fun logPrintsStreamsReadersAndCollectionsWithNulls() {
        Ln.d(ByteArrayInputStream("from a stream".toByteArray()))
        Ln.d(StringReader("from a reader"))
        Ln.d(listOf("a", null, "b"))
        // ShadowLog keeps every message logged in this test. Each expected text is matched with
        // endsWith, since Ln may put something before it.
        val logged = ShadowLog.getLogs().map { it.msg }
        // The null in the list is left out, and the remaining items are joined with ", ", giving
        // "a, b".
        assertTrue(logged.toString(), listOf("from a stream", "from a reader", "a, b").all { text -> logged.any { it.endsWith(text) } })
    }

    @Test
    fun monthGapCountsWholeMonths() {
        val format = SimpleDateFormat("yyyy-MM-dd")
        fun gap(from: String, to: String) = DateUtils.calculateMonthGap(format.parse(from)!!, format.parse(to)!!)
        // The gap ignores direction: from February 15 back to January 15 is 1. January 15 to March
        // 20 is 2, because the extra five days are not a whole month.
        assertEquals(listOf(0, 1, 2), listOf(gap("2026-01-15", "2026-01-15"), gap("2026-02-15", "2026-01-15"), gap("2026-01-15", "2026-03-20")))
    }

    /** A cleared store tells its listeners with no key; the SDK's preferences go on. */
    @Test
    fun clearedPreferencesAreNoCrash() {
        val application = RuntimeEnvironment.getApplication()
        application.applicationInfo.targetSdkVersion = 35
        val standIn: GatewayStandIn = ExampleHost.start(application)
        try {
            MerchantExample.initialize(application)
            val preferences = WellarenPaymentSDK.getCoreComponent().paymentPreferences
            preferences.shouldFinishSdk = true
            // The "wellaren-payment" file is cleared directly, behind the preferences object.
            // commit writes at once, so the next write comes after the clear.
            application.getSharedPreferences("wellaren-payment", Context.MODE_PRIVATE).edit().clear().commit()
            preferences.shouldFinishSdk = true
            // A write after the clear reads back as set, so the preferences object keeps working
            // on the emptied file.
            assertTrue(preferences.shouldFinishSdk)
        } finally {
            standIn.stop()
            WellarenPaymentSDK.clearInstance()
        }
    }

    /** The result data keeps its bank (name and logo) through a parcel, as in an intent or saved state. */
    @Test
    fun responseDataWithItsBankGoesThroughAParcel() {
        val parcel = Parcel.obtain()
        // bank pairs a name with a 3-by-2 bitmap, so both the text and the image must survive the
        // parcel.
        ResponseData(orderId = "SO1", bank = "ABK" to Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888), paidAmount = 5.0)
            .writeToParcel(parcel, 0)
        // The read must start where writing began, so the position is reset to 0.
        parcel.setDataPosition(0)
        val back = ResponseData.CREATOR.createFromParcel(parcel)
        // The bitmap's width of 3 shows the image itself came back, not just the bank's name.
        assertEquals(listOf<Any?>("SO1", "ABK", 3, 5.0), listOf(back.orderId, back.bank?.first, back.bank?.second?.width, back.paidAmount))
        parcel.recycle()
    }
}
