package vn.wellaren.paymentsdk

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import vn.wellaren.WellarenSdk
import vn.wellaren.example.ExampleHost
import vn.wellaren.example.MerchantActivity
import vn.wellaren.example.MerchantExample
import vn.wellaren.example.PrintingListener
import vn.wellaren.example.ShopOrder
import vn.wellaren.example.ShopOrderConverter
import vn.wellaren.model.WellarenMerchant
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.TokenWrapper
import vn.wellaren.paymentsdk.ui.home.WellarenPaymentSDKActivity
import vn.wellaren.paymentsdk.ui.select.SelectPaymentMethodDialog
import vn.wellaren.stubs.gateway.GatewayStandIn

@RunWith(RobolectricTestRunner::class)
class SdkCallsJobsTest {
    private var standIn: GatewayStandIn? = null

    @After
    fun tearDown() {
        WellarenPaymentSDK.clearInstance()
        standIn?.stop()
    }

    /**
     * Shared by every payment call here: order ORD-1 for 150 000.
     */
    private val order = ShopOrder("ORD-1", 150_000, "Coffee beans")
    /**
     * The two methods the selection sheet is expected to list as two rows.
     */
    private val methods = listOf(PaymentMethod.DomesticCard(), PaymentMethod.EWallet())

    /** A merchant built in code pays on the stand-in; without meta-data the SDK says so. */
    @Test
    fun initializeWithMerchantInCodeOrFromMetaData() {
        val application = RuntimeEnvironment.getApplication()
        // Before ExampleHost.start the application carries no merchant meta-data, so this load
        // must throw; the empty catch is the passing path, and reaching fail means the exception
        // was not raised.
        try {
            WellarenSdk().loadMerchantFromMetaData(application)
            fail("no meta-data must throw")
        } catch (e: WellarenSdk.MissingMetaDataException) {
        }
        standIn = ExampleHost.start(application)
        // After ExampleHost.start the same load returns MERCHANT_ID.
        assertEquals(ExampleHost.MERCHANT_ID, WellarenSdk().loadMerchantFromMetaData(application).merchantId)
        // Initialises with a merchant built in code, not the meta-data one, so the SDK screen
        // opening below depends only on these credentials and the example's checksum key.
        WellarenPaymentSDK.initialize(application, WellarenMerchant.newBuilder()
            .merchantId(ExampleHost.MERCHANT_ID).secretKey(ExampleHost.SECRET_KEY)
            .converter(ShopOrderConverter(MerchantExample.CHECKSUM_KEY)).build())
        val shop = ExampleHost.merchantActivity()
        MerchantExample.pay(shop, order, MerchantExample.option(methods), PrintingListener())
        val sdk = ExampleHost.nextActivity(shop, WellarenPaymentSDKActivity::class.java)
        assertNotNull("the SDK screen opens with the merchant's credentials", sdk)
    }

    /** Back on the first screen, and a tap on its toolbar control's word, give the listener result 2. */
    @Test
    fun backAndCloseOnFirstScreenReportCancel() {
        val (_, shop) = SdkCallsTestHost.start().also { standIn = it.first }
        // The same flow runs twice: false leaves with onBackPressed, true taps the toolbar word.
        // Both must give result 2 with code -1 and leave the SDK screen finishing.
        for (close in listOf(false, true)) {
            val listener = PrintingListener()
            MerchantExample.pay(shop, order, MerchantExample.option(methods), listener)
            val sdk = ExampleHost.nextActivity(shop, WellarenPaymentSDKActivity::class.java)!!
            // Waits for the first fragment so the back press or tap lands on the first screen.
            ExampleHost.await { sdk.supportFragmentManager.fragments.isNotEmpty() }
            if (close) SdkCallsTestHost.tapToolbarWord(sdk)
            else sdk.onBackPressed()
            ExampleHost.await { listener.results.isNotEmpty() }
            assertEquals(2, listener.results.single().first)
            assertEquals(-1, listener.results.single().second?.code)
            assertTrue(sdk.isFinishing)
            // Moves past the one-second guard so the next round's pay is not dropped.
            SdkCallsTestHost.pause()
        }
    }

    /**
     * Calls selectMethod, then polls until the sheet is found under its tag and its method list
     * has an adapter, which callers need before they count or click rows.
     */
    private fun openSheet(shop: MerchantActivity, listener: OnWellarenPaymentCompleteListener): SelectPaymentMethodDialog {
        MerchantExample.selectMethod(shop, order, MerchantExample.option(methods), listener)
        var dialog: SelectPaymentMethodDialog? = null
        ExampleHost.await {
            dialog = shop.supportFragmentManager.findFragmentByTag("SelectPaymentMethodDialog") as? SelectPaymentMethodDialog
            dialog?.view?.findViewById<RecyclerView>(R.id.rv_payment_methods)?.adapter != null
        }
        // The dialog can be set while its list still has no adapter, so only a sheet that never
        // appeared raises here.
        return dialog ?: error("no selection sheet")
    }

    /** The sheet lists the stand-in's methods and banks; picking a bank pays with it. */
    @Test
    fun selectMethodShowsSheetAndPaysWithTheChoice() {
        val (_, shop) = SdkCallsTestHost.start().also { standIn = it.first }
        val dialog = openSheet(shop, PrintingListener())
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv_payment_methods)
        // Two rows, one for each method in methods.
        assertEquals(2, list.adapter!!.itemCount)
        SdkCallsTestHost.pause()
        // the gateway's order: e-wallet, then the domestic card with its banks
        SdkCallsTestHost.clickRow(dialog.requireView(), 1, R.id.rv_payment_methods)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        val banks = row.findViewById<RecyclerView>(R.id.rv_banks)
        // Codes are read through BankAdapter in adapter order; positions without a bank give null
        // and are left out by mapNotNull.
        assertEquals(listOf("ABK", "BBK", "CBK"),
            (0 until banks.adapter!!.itemCount).mapNotNull {
                (banks.adapter as app.payment.method.holder.BankAdapter).getBankWithImage(it)?.first?.bankCode
            })
        // bound again, the row keeps one spacing between its banks
        list.adapter!!.notifyItemChanged(1, Unit)
        MerchantStart.layOut(list)
        assertEquals(1, banks.itemDecorationCount)
        // Bank row 0 is ABK; clicking it must start the SDK screen.
        SdkCallsTestHost.clickRow(row, 0, R.id.rv_banks)
        val sdk = ExampleHost.nextActivity(shop, WellarenPaymentSDKActivity::class.java)
        assertNotNull("choosing ABK pays with it", sdk)
        ExampleHost.await { sdk!!.supportFragmentManager.fragments.isNotEmpty() }
        // Prints the screen's state only and asserts nothing.
        println(ExampleHost.describe(sdk!!))
    }

    /** Closing the sheet, or cancelling it (back / outside touch), gives the listener result 2. */
    @Test
    fun selectMethodCloseOrCancelReportsCancel() {
        val (_, shop) = SdkCallsTestHost.start().also { standIn = it.first }
        val listener = PrintingListener()
        val dialog = openSheet(shop, listener)
        dialog.requireView().findViewById<TextView>(R.id.btn_close).performClick()
        // Waits both for the callback and for the sheet to leave the fragment manager.
        ExampleHost.await { listener.results.isNotEmpty() && !dialog.isAdded }
        assertEquals(listOf(2), listener.results.map { it.first })
        SdkCallsTestHost.pause()
        // cancel() on the sheet's dialog takes the place of back or an outside touch; the same
        // listener gets its second result.
        openSheet(shop, listener).requireDialog().cancel()
        ExampleHost.await { listener.results.size == 2 }
        assertEquals(listOf(2, 2), listener.results.map { it.first })
    }

    /** The user's saved cards whose bank the gateway supports for the Token method (the token the SDK stored for the user). */
    @Test
    fun getPaymentTokensGivesTheUsersTokens() {
        val (_, shop) = SdkCallsTestHost.start().also { standIn = it.first }
        // Stored as well as passed in the option below.
        WellarenPaymentSDK.getCoreComponent().tokenManager.saveToken(SdkCallsTestHost.USER_ID, SdkCallsTestHost.AUTH_TOKEN)
        val listener = KeptTokens()
        val option = MerchantExample.option(
            listOf(PaymentMethod.Token(), PaymentMethod.DomesticCard(), PaymentMethod.InternationalCard()),
            SdkCallsTestHost.USER_ID, SdkCallsTestHost.AUTH_TOKEN
        )
        WellarenPaymentSDK.getPaymentTokens(shop, option, listener)
        ExampleHost.await { listener.results.isNotEmpty() }
        assertEquals(0, listener.results.single().first)
        assertEquals(listOf("TK0001", "TK0002"),
            listener.results.single().second!!.data!!.tokenWrappers.map(TokenWrapper::paymentTokenId))
        // without a Token method the call is refused as an invalid parameter
        SdkCallsTestHost.pause()
        // The pause comes first, so this refusal comes from the missing Token method and not from
        // the one-second guard.
        WellarenPaymentSDK.getPaymentTokens(shop, MerchantExample.option(listOf(PaymentMethod.DomesticCard()),
            SdkCallsTestHost.USER_ID), listener)
        ExampleHost.await { listener.results.size == 2 }
        // Compares the group type and the error code of the second result in one pair.
        assertEquals(-1 to 10001, listener.results[1].let { it.first to it.second?.code })
    }

    /** A stored token is revoked on the stand-in; a second revocation of it fails there, none stored fails here. */
    @Test
    fun clearTokenReportsSuccessThenFailure() {
        SdkCallsTestHost.start().also { standIn = it.first }
        val tokens = WellarenPaymentSDK.getCoreComponent().tokenManager
        val option = MerchantExample.option(listOf(PaymentMethod.Token()), SdkCallsTestHost.USER_ID)
        val outcomes = mutableListOf<Any>()
        // Three rounds: a token stored, the same token stored again after round one revoked it,
        // and nothing stored. Each round's listener gets exactly one outcome, and the store must
        // be empty after every round, success or failure.
        for (stored in listOf(true, true, false)) {
            if (stored) tokens.saveToken(SdkCallsTestHost.USER_ID, SdkCallsTestHost.AUTH_TOKEN)
            val listener = KeptRemoval()
            WellarenPaymentSDK.clearToken(option, listener)
            ExampleHost.await { listener.results.isNotEmpty() }
            outcomes.add(listener.results.single())
            assertEquals(null, tokens.loadToken(SdkCallsTestHost.USER_ID))
            SdkCallsTestHost.pause()
        }
        // true comes from onRemoveSuccess; the later rounds hold the Throwable given to
        // onRemoveFailed.
        assertEquals(true, outcomes[0])
        assertTrue(outcomes[1] is Throwable)
        assertTrue(outcomes[2] is vn.wellaren.model.WellarenException)
    }

    /** After unregister, back on the SDK screen reports nothing; after clearInstance a pending pay opens nothing. */
    @Test
    fun unregisterAndClearInstanceStopCallbacks() {
        val (_, shop) = SdkCallsTestHost.start().also { standIn = it.first }
        val listener = PrintingListener()
        MerchantExample.pay(shop, order, MerchantExample.option(methods), listener)
        val sdk = ExampleHost.nextActivity(shop, WellarenPaymentSDKActivity::class.java)!!
        // Unregistered before back, so the cancel must not reach the listener.
        WellarenPaymentSDK.unregisterOnPaymentCompleteListener()
        sdk.onBackPressed()
        SdkCallsTestHost.pause()
        MerchantExample.pay(shop, order, MerchantExample.option(methods), listener)
        // Cleared straight after the second pay, before it can open its screen.
        WellarenPaymentSDK.clearInstance()
        // The condition never holds; this only lets time pass for a late screen or callback.
        ExampleHost.await(3) { false }
        // No second SDK screen was started, and the listener recorded nothing from either flow.
        assertEquals(null, org.robolectric.Shadows.shadowOf(shop).nextStartedActivity)
        assertTrue(listener.results.isEmpty())
    }
}
