package app.payment.card

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.payment.checkout.AuthenticationFragment
import app.payment.checkout.PaymentConfirmFragment
import app.payment.result.PaymentResultFragment
import androidx.fragment.app.FragmentFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.example.ExampleHost
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.PaymentMethod

/** The installment form → confirm; a period the bank refuses at enrolment is picked again, then 3-D Secure. */
@RunWith(RobolectricTestRunner::class)
class InstallmentJobsTest {
    private val run = CardJobsRun()

    @After
    fun tearDown() = run.stop()

    @Test
    fun installmentWithAPeriodPickedAgainIsPaid() {
        run.pay(run.option(PaymentMethod.Installment(), "VISA"), "ORD-INST", amount = 5_000_000)
        val form = requireNotNull(run.fragment(PaymentInstallmentFragment::class.java))
        // The card number can be matched to a bank only once the banks have loaded.
        ExampleHost.await { form.getPresenter()!!.store.state.banks.isNotEmpty() }
        form.type(R.id.et_card_number, "4111111111111111")
        form.type(R.id.et_card_holder_name, "NGUYEN VAN D")
        form.click(R.id.textView_period)
        assertTrue("period sheet", pickPeriod(form, "12"))
        form.type(R.id.et_expiration_date, monthsFromNow(24))
        form.type(R.id.et_card_cvv, "123")
        // a number failing the Luhn check turns Next off
        form.type(R.id.et_card_number, "4111111111111112")
        assertFalse(form.requireView().findViewById<View>(R.id.btn_next).isEnabled)
        // the buyer types the card again: the bank is detected anew and its period must be picked again
        form.type(R.id.et_card_number, "")
        form.type(R.id.et_card_number, "4111111111111111")
        assertEquals("", form.requireView().findViewById<TextView>(R.id.textView_period).text.toString())
        assertFalse(form.requireView().findViewById<View>(R.id.btn_next).isEnabled)
        // a tap that reaches Next without a period asks no fee, and the next tap still counts
        form.click(R.id.btn_next)
        // The wait gives any request from that tap time to go out before the period is picked.
        ExampleHost.await(1) { false }
        // the period sheet can be made again by the system, as after a rotation
        assertNotNull(FragmentFactory().instantiate(javaClass.classLoader!!, InstallmentPeriodFragment::class.java.name))
        form.click(R.id.textView_period)
        assertTrue("period sheet", pickPeriod(form, "12"))
        form.click(R.id.btn_next)

        val confirm = requireNotNull(run.fragment(PaymentConfirmFragment::class.java))
        val res = run.sdk.resources
        fun text(id: Int) = confirm.requireView().findViewById<TextView>(id).text.toString()
        // 12 months at 6 %: 300 000 fee, (5 000 000 + 300 000) / 12 a month
        assertEquals(CurrencyUtils.format(res, 5_300_000.0), text(R.id.tv_total_amount_description))
        // 5 300 000 / 12 = 441 666.67, shown as 441 667.
        assertEquals(res.getString(R.string.text_confirm_installment_period_amount, CurrencyUtils.format(res, 441_667.0)), text(R.id.tv_period_amount))

        confirm.click(R.id.btn_next)
        // the bank takes 3, 6 or 9 months only
        assertTrue("period sheet again", pickPeriod(confirm, "6"))
        val auth = requireNotNull(run.fragment(AuthenticationFragment::class.java))
        val ref = requireNotNull(confirm.getPresenter()!!.store.state.paymentResponse?.secureInfo?.authReferenceID)
        val webView = auth.requireView().findViewById<WebView>(R.id.web_view)
        val client = shadowOf(webView).webViewClient
        // The page the bank redirects to is fed in as finished, then the page that closes the
        // authentication.
        client.onPageFinished(webView, run.standIn.confirmAuthentication(ref))
        client.onPageFinished(webView, "source://<html><body>authenticated</body></html>")

        assertNotNull(run.fragment(PaymentResultFragment::class.java))
        ExampleHost.await(20) { run.listener.results.isNotEmpty() }
        val (groupType, response) = run.listener.results.single()
        assertEquals(0 to 0, groupType to response?.code)
        // 6 months at 3 %
        assertEquals(150_000.0, response?.data?.paymentFee)
    }
}
