/*
 * Runs card payments from the input screens through PaymentConfirmFragment to the result, with one
 * CardJobsRun per test. Each test fills CustomerInputFragment (or, for a saved card,
 * CustomerInfoFragment) and presses next. It then checks the masked details and fees on the
 * confirm screen and completes the step the enrol answer asks for: an OTP dialog, a 3-D Secure web
 * view, or the bank's own page. resultReachesTheMerchant then waits for the listener and returns
 * its single result.
 */
package app.payment.checkout

import android.webkit.WebView
import android.widget.TextView
import app.payment.card.CardJobsRun
import app.payment.card.click
import app.payment.card.confirmAuthentication
import app.payment.card.dialog
import app.payment.card.luhnCard
import app.payment.card.monthsFromNow
import app.payment.card.submitCode
import app.payment.card.type
import app.payment.card.validation.CustomerInputFragment
import app.payment.customerinfo.CustomerInfoFragment
import app.payment.result.PaymentResultFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import otp.PaymentOtpDialog
import vn.wellaren.core.widget.WellarenAlertDialog
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.example.ExampleHost
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.TokenWrapper

/** Confirm → enrol with the step the bank asks for → result; customer info of a saved card. */
@RunWith(RobolectricTestRunner::class)
class ConfirmJobsTest {
    private val run = CardJobsRun()

    @After
    fun tearDown() = run.stop()

    private fun PaymentConfirmFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    /**
     * Formats with the SDK screen's resources, so the expected text matches what the confirm
     * screen displays.
     */
    private fun money(amount: Double) = CurrencyUtils.format(run.sdk.resources, amount)

    /** Waits for the result screen, then for the merchant's listener after the screen closes itself. */
    private fun resultReachesTheMerchant(): Pair<Int, vn.wellaren.paymentsdk.data.model.ResponseObject?> {
        assertNotNull("result screen", run.fragment(PaymentResultFragment::class.java))
        ExampleHost.await(20) { run.listener.results.isNotEmpty() }
        // single() also fails the test if the listener was called more than once.
        return run.listener.results.single()
    }

    @Test
    fun domesticCardWithOtpIsPaidAfterAWrongCode() {
        run.pay(run.option(PaymentMethod.DomesticCard(), "BBK"), "ORD-OTP")
        val form = requireNotNull(run.fragment(CustomerInputFragment::class.java))
        // The number starts with 970401, which the masked-number assertion below relies on.
        form.type(R.id.et_card_number, luhnCard("970401"))
        form.type(R.id.et_card_holder_name, "NGUYEN VAN B")
        form.click(R.id.btn_next)
        val confirm = requireNotNull(run.fragment(PaymentConfirmFragment::class.java))
        // BBK's fee is 0.5 % of the order
        assertEquals("970401******" + luhnCard("970401").takeLast(4), confirm.text(R.id.tv_card_number_description))
        // Only the first three characters of the e-mail's local part are shown.
        assertEquals("buy***@example.com", confirm.text(R.id.tv_email_description))
        // 0.5 % of the 150 000 order is 750, giving a total of 150 750.
        assertEquals(money(750.0) to money(150_750.0), confirm.text(R.id.tv_service_fee_description) to confirm.text(R.id.tv_total_amount_description))

        confirm.click(R.id.btn_next)
        requireNotNull(dialog(PaymentOtpDialog::class.java)).submitCode("000000")
        // the bank refuses the code: its message is shown and the buyer can try again
        requireNotNull(dialog(WellarenAlertDialog::class.java)).dismiss()
        ExampleHost.await(2) { false }
        confirm.click(R.id.btn_next)
        // Waits until exactly one OTP dialog is showing, so the dismissed first dialog cannot
        // satisfy the check.
        ExampleHost.await(10) { org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<PaymentOtpDialog>().count { it.isShowing } == 1 }
        requireNotNull(dialog(PaymentOtpDialog::class.java)).submitCode("123456")

        val (groupType, response) = resultReachesTheMerchant()
        assertEquals(0 to 0, groupType to response?.code)
        assertEquals(150_750.0, response?.data?.totalAmount)
        // The success message is compared as plain text.
        assertEquals("Payment successful", response?.message)
    }

    @Test
    fun creditCardPassesThreeDSecure() {
        run.pay(run.option(PaymentMethod.InternationalCard(), "VISA"), "ORD-3DS")
        val form = requireNotNull(run.fragment(CustomerInputFragment::class.java))
        // a credit card gets the credit form: expiry date and CVV, no issue date
        assertTrue(form.requireView().findViewById<android.view.View>(R.id.layout_international_card).isShown)
        fun error(id: Int) = form.requireView().findViewById<com.google.android.material.textfield.TextInputLayout>(id).error?.toString()
        form.type(R.id.et_card_number, "4111111111111111")
        form.type(R.id.et_card_holder_name, "NGUYEN VAN C")
        // An expiry one month back shows the past-expiry error as soon as it is typed.
        form.type(R.id.et_credit_expiry_date, monthsFromNow(-1))
        assertEquals(form.getString(R.string.text_error_expiry_date_less_than_present), error(R.id.til_credit_expiry_date))
        form.type(R.id.et_credit_cvv, "12")
        form.type(R.id.et_credit_expiry_date, monthsFromNow(24))
        // The CVV error is read after the expiry is corrected, and "12" is one digit short.
        assertEquals(form.getString(R.string.text_error_cvv_invalid), error(R.id.til_credit_cvv))
        form.type(R.id.et_credit_cvv, "123")
        form.click(R.id.btn_next)
        val confirm = requireNotNull(run.fragment(PaymentConfirmFragment::class.java))
        // VISA's fee on this order is 3 300; the total is not checked here.
        assertEquals(money(3300.0), confirm.text(R.id.tv_service_fee_description))

        confirm.click(R.id.btn_next)
        val auth = requireNotNull(run.fragment(AuthenticationFragment::class.java))
        // The enrol answer's reference is read from the presenter's store because
        // confirmAuthentication needs it to produce the return address.
        val ref = requireNotNull(confirm.getPresenter()!!.store.state.paymentResponse?.secureInfo?.authReferenceID)
        // the buyer passes the bank's page; the web view sees the bank send it back, then the page's HTML
        val returnUrl = run.standIn.confirmAuthentication(ref)
        val webView = auth.requireView().findViewById<WebView>(R.id.web_view)
        val client = shadowOf(webView).webViewClient
        client.onPageFinished(webView, returnUrl)
        client.onPageFinished(webView, "source://<html><body>authenticated</body></html>")

        val (groupType, response) = resultReachesTheMerchant()
        assertEquals(0 to 0, groupType to response?.code)
    }

    /** A bank that authenticates on its own page: the web view opens the AuthUrl of the enrol answer. */
    @Test
    fun creditCardOpensTheBanksAuthenticationPage() {
        run.pay(run.option(PaymentMethod.InternationalCard(), "MASTER"), "ORD-WEB")
        val form = requireNotNull(run.fragment(CustomerInputFragment::class.java))
        form.type(R.id.et_card_number, luhnCard("550000"))
        form.type(R.id.et_card_holder_name, "NGUYEN VAN E")
        form.type(R.id.et_credit_expiry_date, monthsFromNow(24))
        form.type(R.id.et_credit_cvv, "123")
        form.click(R.id.btn_next)
        val confirm = requireNotNull(run.fragment(PaymentConfirmFragment::class.java))
        confirm.click(R.id.btn_next)
        val auth = requireNotNull(run.fragment(AuthenticationFragment::class.java))
        val ref = requireNotNull(confirm.getPresenter()!!.store.state.paymentResponse?.secureInfo?.authReferenceID)
        val webView = auth.requireView().findViewById<WebView>(R.id.web_view)
        // The web view has loaded the base address followed by /stub/auth/ and the reference,
        // without any onPageFinished call from the test.
        assertEquals("${run.standIn.baseUrl}/stub/auth/$ref", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun savedCardAsksForContactAndCvvAndKeepsTheAuthToken() {
        // an earlier payment left the user's auth token with the SDK
        WellarenPaymentSDK.getCoreComponent().tokenManager.saveToken("user01", "AT-user01-0001")
        run.pay(run.option(PaymentMethod.Token(), "", userId = "user01", authToken = "AT-user01-0001",
            token = TokenWrapper("VISA", "411111******1111", "TK0002")), "ORD-TOKEN")
        // A Token method with a saved card skips the card form and opens CustomerInfoFragment.
        val info = requireNotNull(run.fragment(CustomerInfoFragment::class.java))
        val next = info.requireView().findViewById<android.view.View>(R.id.btn_next)
        info.type(R.id.et_customer_phone, "12345")
        assertFalse(next.isEnabled)
        info.type(R.id.et_customer_email, "buyer@")
        info.type(R.id.et_customer_phone, "0901234567")
        assertFalse(next.isEnabled)
        // Next stays disabled while either contact field is invalid; once the phone is valid,
        // clearing the e-mail enables it.
        info.type(R.id.et_customer_email, "")
        assertTrue(next.isEnabled)
        info.click(R.id.btn_next)

        val confirm = requireNotNull(run.fragment(PaymentConfirmFragment::class.java))
        confirm.click(R.id.btn_next)
        // Here the OTP is three digits, and it is accepted.
        requireNotNull(dialog(PaymentOtpDialog::class.java)).submitCode("123")

        val (groupType, response) = resultReachesTheMerchant()
        assertEquals(0 to 0, groupType to response?.code)
        // the auth token the gateway returned stays with the SDK, not handed to the merchant
        assertEquals("", response?.data?.authToken)
    }
}
