/*
 * Checks what pay does for a single method when a bank code, amount and period are set. It covers
 * installment limit and period refusals, an unknown bank, an external bank opening the browser,
 * several methods going to the list, and pay at store from both entries. refused moves the clock
 * on, pays, waits for a new listener result and asserts that it is a refusal. It returns the
 * response so tests can compare its message.
 */
package vn.wellaren.paymentsdk

import android.app.Activity
import android.content.Intent
import app.checkout.payment.PaymentMethodFragment
import app.payment.atstore.PaymentAtStoreFragment
import app.payment.card.validation.CustomerInputFragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.example.ExampleHost
import vn.wellaren.paymentsdk.MerchantStart.Companion.layOut
import vn.wellaren.paymentsdk.MerchantStart.Companion.shown
import vn.wellaren.paymentsdk.MerchantStart.Companion.startedBy
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.ResponseObject

/** Rules the pay jobs rest on: installment limits and periods, method routing in `process`, pay at store. */
@RunWith(RobolectricTestRunner::class)
class PayRoutingRulesTest {
    private lateinit var run: MerchantStart

    @After
    fun tearDown() = run.stop()

    /** pay with one method and [bankCode] (and [period]); what the merchant's listener gets, no screen opened. */
    private fun refused(method: PaymentMethod, bankCode: String, amount: Long, period: Int = 0): ResponseObject? {
        // Moves the clock on as PayRoutingJobsTest does between pays, since refused may follow
        // another pay in the same test.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        // The count before this pay lets the wait below notice only this pay's result, not earlier
        // ones.
        val before = run.listener.results.size
        run.pay(run.option(listOf(method)) { it.withBankCode(bankCode).withPeriod(period) }, amount)
        assertTrue(ExampleHost.await { run.listener.results.size > before })
        val (groupType, response) = run.listener.results.last()
        // A refusal still comes with group type RESULT_OK. The refusal shows in the response code,
        // which must be 10001.
        assertEquals(Activity.RESULT_OK, groupType)
        assertEquals(10001, response?.code)
        return response
    }

    @Test
    fun installmentWithBankCode_belowMinAboveMaxOrAnUnofferedPeriod_finishWithTheirMessages() {
        run = MerchantStart()
        val res = run.shop.resources
        // The expected message is the bank's shown name and the minimum, 3 000 000, formatted by
        // CurrencyUtils with the shop's resources. 1 000 000 falls below it.
        assertEquals(
            run.shop.getString(R.string.text_installment_specific_bank_min_amount, "Visa (stand-in)",
                CurrencyUtils.format(res, 3_000_000.0)),
            refused(PaymentMethod.Installment(), "VISA", 1_000_000)?.message
        )
        // 300 000 000 is above the 200 000 000 maximum, so the max-amount message is given.
        assertEquals(
            run.shop.getString(R.string.text_installment_specific_bank_max_amount, "Visa (stand-in)",
                CurrencyUtils.format(res, 200_000_000.0)),
            refused(PaymentMethod.Installment(), "VISA", 300_000_000)?.message
        )
        // 5 000 000 is within the limits, so only period 7 causes the refusal.
        assertEquals(
            run.shop.getString(R.string.text_installment_invalid_period),
            refused(PaymentMethod.Installment(), "VISA", 5_000_000, period = 7)?.message
        )
        // the same limits mean nothing to a card method: the credit card form
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        // The same VISA code and 1 000 000 amount with InternationalCard skip the installment
        // limits and open the credit card form.
        run.pay(run.option(listOf(PaymentMethod.InternationalCard())) { it.withBankCode("VISA") }, 1_000_000)
        val card = run.sdkActivity()?.shown(CustomerInputFragment::class.java)
        assertEquals("py_card_type_credit", card?.arguments?.getString(CustomerInputFragment::class.java.simpleName))
        // Three results means only the three refusals reported; the card pay added none.
        assertEquals(3, run.listener.results.size)
    }

    @Test
    fun process_oneMethodByItsBank_severalToTheList_unknownBankRefused() {
        run = MerchantStart()
        // an internal method with an external bank: pre-order, then the bank's page in the browser
        run.pay(run.option(listOf(PaymentMethod.DomesticCard())) { it.withBankCode("CBK") })
        val sdk = run.sdkActivity()
        assertNotNull(sdk)
        val browser = startedBy(sdk!!)
        assertEquals(Intent.ACTION_VIEW, browser?.action)
        assertTrue(browser?.data.toString(), browser?.data.toString().startsWith(run.standIn.baseUrl + "/stub/pay/"))

        // several methods: the method list, whatever bank code is set
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        // With two methods, the list opens even though a bank code is set.
        run.pay(run.option(listOf(PaymentMethod.DomesticCard(), PaymentMethod.EWallet())) { it.withBankCode("CBK") })
        assertNotNull(run.sdkActivity()?.shown(PaymentMethodFragment::class.java))

        // a bank code the method does not offer
        refused(PaymentMethod.DomesticCard(), "VISA", 150_000)
    }

    @Test
    fun payAtStore_fromProcessAndFromTheMethodList_opensTheStoreCodeScreen() {
        run = MerchantStart()
        run.pay(run.option(listOf(PaymentMethod.PayAtStore())))
        assertNotNull(run.sdkActivity()?.shown(PaymentAtStoreFragment::class.java))

        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        run.pay(run.option(listOf(PaymentMethod.EWallet(), PaymentMethod.PayAtStore())))
        val sdk = run.sdkActivity()
        val list = sdk?.shown(PaymentMethodFragment::class.java)
        assertNotNull(list)
        // The adapter's method list must hold both methods before layout, or the row below may not
        // exist.
        ExampleHost.await { list!!.methodAdapter?.methods?.size == 2 }
        val rows = list!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView_payment_method)
        // Rows only get view holders once the list is measured and laid out, which the test has to
        // do by hand.
        layOut(rows)
        // Clicking the row at position 1 must open the store code screen, the same screen process
        // opened directly above.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertNotNull(sdk!!.shown(PaymentAtStoreFragment::class.java))
    }
}
