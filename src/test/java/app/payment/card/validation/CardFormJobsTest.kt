/*
 * Drives the domestic card form end to end under Robolectric. A CardJobsRun starts the payment,
 * the test types into CustomerInputFragment, then reads PaymentConfirmFragment and finally the
 * merchant listener's results. First it checks each field's error message and the next button's
 * enabled state. Then it checks that the accepted values reach the confirm request, the fee and
 * total, the result and the stored token.
 */
package app.payment.card.validation

import com.google.android.material.textfield.TextInputLayout
import app.payment.card.CardJobsRun
import app.payment.card.click
import app.payment.card.monthsFromNow
import app.payment.card.type
import app.payment.checkout.PaymentConfirmFragment
import app.payment.result.PaymentResultFragment
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.example.ExampleHost
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.PaymentMethod

/** The domestic card form from pay(DomesticCard, bank ABK) → confirm → enrol with no step → result → merchant. */
@RunWith(RobolectricTestRunner::class)
class CardFormJobsTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own run, which
     * tearDown stops.
     */
    private val run = CardJobsRun()

    @After
    fun tearDown() = run.stop()

    @Test
    fun domesticCardFormChecksEachFieldThenPays() {
        run.pay(run.option(PaymentMethod.DomesticCard(), "ABK", userId = "user02"), "ORD-DOM")
        val form = requireNotNull(run.fragment(CustomerInputFragment::class.java))
        // Returns the TextInputLayout's error text, or null when the field shows no error.
        fun error(id: Int) = form.requireView().findViewById<TextInputLayout>(id).error?.toString()
        fun text(id: Int) = form.getString(id)
        val next = form.requireView().findViewById<android.view.View>(R.id.btn_next)

        // bad values, each with its message (a bad name shows when the buyer leaves the field)
        form.type(R.id.et_card_number, "9704000000000019")
        form.type(R.id.et_card_holder_name, "NGUYEN")
        form.type(R.id.et_issue_date, monthsFromNow(2))
        // The number ending 19 fails the Luhn check (CardInputRulesTest resets on it), and an
        // issue date two months ahead lies in the future.
        assertEquals(text(R.string.text_error_card_number_incorrect), error(R.id.til_card_number))
        // A single word is refused as a holder name, matching the rules test where "NGUYEN" alone
        // is invalid.
        assertEquals(text(R.string.text_error_card_holder_name_invalid), error(R.id.til_card_holder_name))
        assertEquals(text(R.string.text_error_issue_date_greater_than_present), error(R.id.til_issue_date))
        form.type(R.id.et_customer_phone, "12345")
        assertEquals(text(R.string.text_error_phone_invalid), error(R.id.til_customer_phone))
        form.type(R.id.et_customer_email, "buyer@")
        assertEquals(text(R.string.text_error_mail_invalid), error(R.id.til_customer_email))
        // While any field is in error, the next button stays disabled.
        assertFalse(next.isEnabled)

        // Typing over each field replaces its error; the number ending 18 passes Luhn.
        form.type(R.id.et_card_number, "9704000000000018")
        form.type(R.id.et_card_holder_name, "Nguyễn Văn A")
        // 01/20 lies in the past, so it is a valid issue date.
        form.type(R.id.et_issue_date, "01/20")
        form.type(R.id.et_customer_phone, "0901234567")
        form.type(R.id.et_customer_email, "buyer@example.com")
        assertTrue(next.isEnabled)
        // the buyer keeps the card for later
        form.click(R.id.cb_save_card)
        ExampleHost.await(1) { false }
        form.click(R.id.btn_next)

        val confirm = requireNotNull(run.fragment(PaymentConfirmFragment::class.java))
        // finish must be non-null once the confirm screen shows. The holder name arrives
        // uppercased without accents, the expiry date is empty, and only the first six and last
        // four digits of the number are kept.
        val card = requireNotNull(confirm.finish).cardInfo
        // the issue date reaches the request under its own name
        assertEquals(listOf("NGUYEN VAN A", "01/20", "", "970400******0018", true),
            listOf(card.cardHolderName, card.issuanceDate, card.expirationDate, card.maskedCardNumber, card.requireSaveCard))
        // ABK's fee is a fixed 1 100
        fun shown(id: Int) = confirm.requireView().findViewById<TextView>(id).text.toString()
        // The total, 151 100, is the 150 000 order plus the 1 100 fee; both sides are formatted
        // with the screen's resources.
        val res = confirm.resources
        assertEquals(CurrencyUtils.format(res, 1100.0) to CurrencyUtils.format(res, 151_100.0),
            shown(R.id.tv_service_fee_description) to shown(R.id.tv_total_amount_description))

        confirm.click(R.id.btn_next)
        assertNotNull(run.fragment(PaymentResultFragment::class.java))
        ExampleHost.await(20) { run.listener.results.isNotEmpty() }
        val (groupType, response) = run.listener.results.single()
        // Group type 0 with code 0 is the successful outcome, as ConfirmJobsTest also shows with
        // its "Payment successful" message.
        assertEquals(0 to 0, groupType to response?.code)
        assertEquals(151_100.0, response?.data?.totalAmount)
        // the saved card's auth token stays with the SDK for the user's next payment
        assertEquals("", response?.data?.authToken)
        // The token is stored under the user id given to run.option, and its value begins with
        // that id.
        assertTrue(vn.wellaren.paymentsdk.WellarenPaymentSDK.getCoreComponent().tokenManager.loadToken("user02").orEmpty().startsWith("AT-user02-"))
    }
}
