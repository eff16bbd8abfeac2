package vn.wellaren.paymentsdk

import android.content.Intent
import app.checkout.payment.PaymentMethodFragment
import app.payment.card.PaymentInstallmentFragment
import app.payment.card.validation.CustomerInputFragment
import app.payment.customerinfo.CustomerInfoFragment
import app.payment.flow.CustomerInfo
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import vn.wellaren.example.ExampleHost
import vn.wellaren.paymentsdk.MerchantStart.Companion.newAlert
import vn.wellaren.paymentsdk.MerchantStart.Companion.shown
import vn.wellaren.paymentsdk.MerchantStart.Companion.startedBy
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.TokenWrapper

/** `pay` with one method, from the merchant's start to the screen the SDK opens. */
@RunWith(RobolectricTestRunner::class)
class PayRoutingJobsTest {
    private lateinit var run: MerchantStart

    @After
    fun tearDown() = run.stop()

    /**
     * Moves Robolectric's clock 1.5 seconds forward. Every second and later pay within a test
     * comes after this call.
     */
    private fun nextPay() = ShadowSystemClock.advanceBy(Duration.ofMillis(1500))

    @Test
    fun j3_oneCardMethod_bankPickOrWithBankCodeTheCardOrInstallmentForm() {
        run = MerchantStart()
        // no bank code: the bank pick screen
        run.pay(run.option(listOf(PaymentMethod.DomesticCard())))
        // sdkActivity builds the SDK activity from the intent the shop was asked to start. shown
        // then waits for a resumed fragment of the given type.
        assertNotNull(run.sdkActivity()?.shown(PaymentMethodFragment::class.java))

        // an internal bank's code: pre-order, then the card form
        nextPay()
        run.pay(run.option(listOf(PaymentMethod.DomesticCard())) { it.withBankCode("ABK") })
        val card = run.sdkActivity()?.shown(CustomerInputFragment::class.java)
        assertNotNull(card)
        // The card form's arguments carry the card type under the fragment's simple class name,
        // and a domestic card gives "py_card_type_domestic".
        assertEquals("py_card_type_domestic", card!!.arguments?.getString(CustomerInputFragment::class.java.simpleName))

        // installment with a bank and a period it offers, within its limits: the installment form
        nextPay()
        // 5 000 000 is inside the limits PayRoutingRulesTest shows for VISA (3 000 000 to 200 000
        // 000), and period 6 is one the bank offers.
        run.pay(run.option(listOf(PaymentMethod.Installment())) { it.withBankCode("VISA").withPeriod(6) }, 5_000_000)
        assertNotNull(run.sdkActivity()?.shown(PaymentInstallmentFragment::class.java))
        // No listener result yet, because each pay here ended on a form that is still waiting for
        // input.
        assertTrue(run.listener.results.isEmpty())
    }

    @Test
    fun j4_eWallet_preOrderThenTheBrowserOnThePaymentUrl() {
        run = MerchantStart()
        run.pay(run.option(listOf(PaymentMethod.EWallet())))
        val sdk = run.sdkActivity()
        assertNotNull(sdk)
        val browser = startedBy(sdk!!)
        assertEquals(Intent.ACTION_VIEW, browser?.action)
        assertTrue(browser?.data.toString(), browser?.data.toString().startsWith(run.standIn.baseUrl + "/stub/pay/"))
    }

    @Test
    fun j8_appToAppWithAppCode_dialogOpensTheAppOrDownloadPage_cancelGivesResult2() {
        run = MerchantStart()
        val momo = run.option(listOf(PaymentMethod.AppToApp())) { it.withAppCode("MOMO") }

        // not installed: OK opens the download page
        run.pay(momo)
        // When the app is not installed, the dialog shows before any SDK activity, so it is found
        // as the latest dialog.
        val first = newAlert()
        assertNotNull(first)
        first!!.findViewById<android.view.View>(R.id.btn_positive).performClick()
        val download = startedBy(run.shop)
        assertEquals(Intent.ACTION_VIEW, download?.action)
        assertTrue(download?.data.toString().startsWith("market://"))

        // installed: OK opens the app on the app link from the stand-in
        MerchantStart.installMomo()
        nextPay()
        run.pay(momo)
        // Passing the first dialog makes the wait skip it, since the latest dialog may still be
        // that old one.
        val second = newAlert(first)
        assertNotNull(second)
        second!!.findViewById<android.view.View>(R.id.btn_positive).performClick()
        val sdk = run.sdkActivity()
        assertNotNull(sdk)
        val opened = startedBy(sdk!!)
        assertEquals(Intent.ACTION_VIEW, opened?.action)
        assertTrue(opened?.data.toString(), opened?.data.toString().startsWith("momo://app?action=payWithApp&orderId="))

        // cancel: the merchant gets result 2
        nextPay()
        run.pay(momo)
        val third = newAlert(second)
        assertNotNull(third)
        // The negative button ends the pay with no SDK screen, and the listener gets a single
        // result with code 2.
        third!!.findViewById<android.view.View>(R.id.btn_negative).performClick()
        ExampleHost.await { run.listener.results.isNotEmpty() }
        assertEquals(2, run.listener.results.single().first)
    }

    @Test
    fun j9_savedTokenWrapper_customerInfoWithTheCardPrefilled() {
        run = MerchantStart()
        // The token is saved under USER_ID. The option below, with user = true, sends that same id
        // and auth token.
        run.userHasSavedToken()
        val token = TokenWrapper(bankCode = "ABK", paymentTokenId = "TK0001")
        run.pay(run.option(listOf(PaymentMethod.Token()), user = true) { it.withPaymentToken(token) })
        val info = run.sdkActivity()?.shown(CustomerInfoFragment::class.java)
        assertNotNull(info)
        val customer = info!!.arguments?.getParcelable<CustomerInfo>("py_payment_process_customer_info")
        assertEquals("TK0001", customer?.paymentToken?.paymentTokenId)
        // The option has no cardholder name, so the name must come with the token's details during
        // this pay.
        assertEquals("NGUYEN VAN A", customer?.cardInfo?.cardHolderName)
    }
}
