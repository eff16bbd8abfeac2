/*
 * Robolectric tests that run the example merchant through MerchantStart, pay with more than one
 * method and act on the SDK's method list. openList starts a payment and waits until
 * PaymentMethodFragment's adapter holds methods; clickMethod and items then find a method's row by
 * its class, click it and wait for its inner list of banks, tokens or apps to fill. Each test must
 * assign run before anything else, because tearDown stops it after every test.
 */
package app.checkout.payment

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.payment.card.PaymentInstallmentFragment
import app.payment.customerinfo.CustomerInfoFragment
import app.payment.method.holder.BankAdapter
import app.payment.method.holder.PaymentMethodViewHolder
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.example.ExampleHost
import vn.wellaren.paymentsdk.MerchantStart
import vn.wellaren.paymentsdk.MerchantStart.Companion.layOut
import vn.wellaren.paymentsdk.MerchantStart.Companion.newAlert
import vn.wellaren.paymentsdk.MerchantStart.Companion.shown
import vn.wellaren.paymentsdk.MerchantStart.Companion.startedBy
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.ui.home.WellarenPaymentSDKActivity

/** Paying with several methods opens the method list, and what the buyer does on that list. */
@RunWith(RobolectricTestRunner::class)
class MethodListJobsTest {
    private lateinit var run: MerchantStart

    @After
    fun tearDown() = run.stop()

    /**
     * Offered by default; the first test compares these as a set of classes, so their order on
     * screen is not checked.
     */
    private val methods = listOf(
        PaymentMethod.DomesticCard(), PaymentMethod.Installment(), PaymentMethod.Token(), PaymentMethod.AppToApp()
    )

    /** pay with several methods (and the user's saved token): the SDK's method list. */
    private fun openList(amount: Long = 30_000_000, offered: List<PaymentMethod> = methods): Pair<WellarenPaymentSDKActivity, PaymentMethodFragment> {
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        run.pay(run.option(offered, user = true), amount)
        // error throws IllegalStateException, so a failure names the screen that never appeared.
        val sdk = run.sdkActivity() ?: error("the SDK opened no screen")
        val list = sdk.shown(PaymentMethodFragment::class.java) ?: error("no method list")
        // The methods load asynchronously; the list is returned only once its adapter holds at
        // least one.
        ExampleHost.await { list.methodAdapter?.methods?.isNotEmpty() == true }
        return sdk to list
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so the list is
     * laid out before every lookup.
     */
    private fun PaymentMethodFragment.rows(): RecyclerView =
        requireView().findViewById<RecyclerView>(R.id.recyclerView_payment_method).also { layOut(it) }

    private fun PaymentMethodFragment.clickMethod(type: Class<out PaymentMethod>) {
        // A type that is not offered gives index -1, no view holder, and a NullPointerException
        // from !!.
        val index = methodAdapter!!.methods.indexOfFirst { type.isInstance(it) }
        rows().findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    /** The items under the method row once it has expanded. */
    private fun PaymentMethodFragment.items(type: Class<out PaymentMethod>): RecyclerView? {
        val index = methodAdapter!!.methods.indexOfFirst { type.isInstance(it) }
        var inner: RecyclerView? = null
        // Polls until the row's holder is expanded and its inner list, found under rv_banks for
        // banks, tokens and apps alike, has items; if the wait ends first, inner is still null and
        // so is the result.
        ExampleHost.await {
            val holder = rows().findViewHolderForAdapterPosition(index) as? PaymentMethodViewHolder
            inner = holder?.takeIf { it.expanded }?.itemView?.findViewById<RecyclerView>(R.id.rv_banks)
                ?.takeIf { (it.adapter?.itemCount ?: 0) > 0 }
            inner != null
        }
        return inner?.also { layOut(it) }
    }

    @Test
    fun severalMethods_theMethodListWithTheSavedTokensUnderTheTokenMethod() {
        run = MerchantStart()
        run.userHasSavedToken()
        // userHasSavedToken supplies the two tokens checked below; 150,000 is the amount paid.
        val (_, list) = openList(150_000)
        val shown = list.methodAdapter!!.methods
        assertEquals(methods.map { it.javaClass }.toSet(), shown.map { it.javaClass }.toSet())
        val tokens = (shown.single { it is PaymentMethod.Token } as PaymentMethod.Token).paymentTokens
        assertEquals(listOf("TK0001", "TK0002"), tokens.map { it.paymentTokenId })
    }

    @Test
    fun expandPickBankPayWithTokenRemoveTokenPartnerApp() {
        run = MerchantStart()
        run.userHasSavedToken()

        // installment: the banks, the one whose limits the order is outside is greyed and refused with its limit
        var (sdk, list) = openList()
        list.clickMethod(PaymentMethod.Installment::class.java)
        val banks = list.items(PaymentMethod.Installment::class.java)
        assertNotNull(banks)
        val bankList = (banks!!.adapter as BankAdapter).bankList.map { it.first }
        val master = bankList.single { it.bankCode == "MASTER" }
        assertFalse(master.validMaxAmountInstallment)
        assertTrue(bankList.single { it.bankCode == "VISA" }.validMaxAmountInstallment)
        banks.findViewHolderForAdapterPosition(bankList.indexOf(master))!!.itemView.performClick()
        val refused = newAlert()
        assertNotNull(refused)
        assertEquals(
            sdk.getString(R.string.text_installment_specific_bank_max_amount, master.bankName,
                CurrencyUtils.format(sdk.resources, master.maxAmount!!)),
            refused!!.findViewById<TextView>(R.id.tv_message).text.toString()
        )
        refused.dismiss()
        // a bank within its limits: pre-order, then the installment form
        banks.findViewHolderForAdapterPosition(bankList.indexOfFirst { it.bankCode == "VISA" })!!.itemView.performClick()
        assertNotNull(sdk.shown(PaymentInstallmentFragment::class.java))

        // a saved token: pre-order, then the customer info screen
        openList().let { sdk = it.first; list = it.second }
        list.clickMethod(PaymentMethod.Token::class.java)
        var tokens = list.items(PaymentMethod.Token::class.java)
        assertNotNull(tokens)
        tokens!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertNotNull(sdk.shown(CustomerInfoFragment::class.java))

        // remove a saved token: confirm, and the list no longer has it
        openList().let { sdk = it.first; list = it.second }
        list.clickMethod(PaymentMethod.Token::class.java)
        tokens = list.items(PaymentMethod.Token::class.java)
        // Long-clicking the second of the two tokens and confirming shows the removal message with
        // its masked number, and the inner list falls to one item.
        tokens!!.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        // Later steps pass the alert seen before to newAlert.
        val confirm = newAlert(refused)
        assertNotNull(confirm)
        confirm!!.findViewById<TextView>(R.id.btn_positive).performClick()
        val removed = newAlert(confirm)
        assertEquals(
            sdk.getString(R.string.text_token_removed, "411111******1111"),
            removed?.findViewById<TextView>(R.id.tv_message)?.text.toString()
        )
        // await's result is asserted, so the test fails if the list never shrinks.
        assertTrue(ExampleHost.await { tokens.adapter!!.itemCount == 1 })

        // a partner app: pre-order, its apps, the app's link, then the dialog opens the download page
        openList(offered = listOf(PaymentMethod.DomesticCard(), PaymentMethod.AppToApp())).let { sdk = it.first; list = it.second }
        list.clickMethod(PaymentMethod.AppToApp::class.java)
        val apps = list.items(PaymentMethod.AppToApp::class.java)
        assertNotNull(apps)
        apps!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        removed!!.dismiss()
        val open = newAlert(removed)
        assertNotNull(open)
        open!!.findViewById<TextView>(R.id.btn_positive).performClick()
        val started = startedBy(sdk)
        assertEquals(Intent.ACTION_VIEW, started?.action)
        assertTrue(started?.data.toString(), started?.data.toString().startsWith("market://"))

        // installed: OK opens the app, and the SDK awaits the buyer's return from it
        MerchantStart.installMomo()
        // Once the partner app is marked installed, the same steps start the app's own link scheme
        // instead.
        openList(offered = listOf(PaymentMethod.DomesticCard(), PaymentMethod.AppToApp())).let { sdk = it.first; list = it.second }
        list.clickMethod(PaymentMethod.AppToApp::class.java)
        list.items(PaymentMethod.AppToApp::class.java)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val openApp = newAlert(open)
        assertNotNull(openApp)
        openApp!!.findViewById<TextView>(R.id.btn_positive).performClick()
        assertTrue(startedBy(sdk)?.data.toString().startsWith("momo://"))
        // shouldShowWarning must be true after the app was opened.
        assertTrue(WellarenPaymentSDK.getCoreComponent().paymentPreferences.shouldShowWarning)
    }

    @Test
    fun cardBank_internalToTheCardForm_externalToTheBrowser() {
        run = MerchantStart()
        // ABK must open the in-app card form, and CBK must send the buyer to the browser at the
        // stub pay path under run.standIn.baseUrl.
        for (code in listOf("ABK", "CBK")) {
            // Each bank gets a fresh payment of 150,000 with a card and an e-wallet method
            // offered.
            val (sdk, list) = openList(150_000, listOf(PaymentMethod.DomesticCard(), PaymentMethod.EWallet()))
            list.clickMethod(PaymentMethod.DomesticCard::class.java)
            val banks = list.items(PaymentMethod.DomesticCard::class.java) ?: error("no banks")
            val index = (banks.adapter as BankAdapter).bankList.indexOfFirst { it.first.bankCode == code }
            banks.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
            if (code == "ABK") {
                assertNotNull(sdk.shown(app.payment.card.validation.CustomerInputFragment::class.java))
            } else {
                val browser = startedBy(sdk)
                assertEquals(Intent.ACTION_VIEW, browser?.action)
                assertTrue(browser?.data.toString(), browser?.data.toString().startsWith(run.standIn.baseUrl + "/stub/pay/"))
            }
        }
    }
}
