package app.payment.card.validation

import app.payment.card.CardJobsRun
import app.payment.card.click
import app.payment.card.type
import app.payment.checkout.PaymentConfirmFragment
import app.payment.flow.Finish
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.wellaren.example.ExampleHost
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.PaymentMethod

@RunWith(RobolectricTestRunner::class)
class CardFormJobsTest {
    private val run = CardJobsRun()

    @After
    fun tearDown() = run.stop()

    @Test
    fun domesticCardFormLeadsToConfirm() {
        run.pay(run.option(PaymentMethod.DomesticCard(), "ABK"), "ORD-J15-D")
        val form = run.fragment(CustomerInputFragment::class.java)
        println("J15: ${ExampleHost.describe(run.sdk)}")
        assertNotNull(form); form!!
        form.type(R.id.et_card_number, "9704000000000018")
        form.type(R.id.et_card_holder_name, "Nguyễn Văn A")
        form.type(R.id.et_issue_date, "01/20")
        val state = form.getPresenter()!!.store.state
        println("J15 state: $state")
        form.click(R.id.btn_next)
        val confirm = run.fragment(PaymentConfirmFragment::class.java)
        println("J15: ${ExampleHost.describe(run.sdk)} listener=${run.listener.results}")
        assertNotNull(confirm)
        val finish = confirm!!.finish!!
        println("J15 finish: ${finish.cardInfo} ${finish.bankFee}")
        confirm.click(R.id.btn_next)
        val result = run.fragment(app.payment.result.PaymentResultFragment::class.java)
        println("J17: ${ExampleHost.describe(run.sdk)} listener=${run.listener.results}")
        ExampleHost.await(15) { run.listener.results.isNotEmpty() }
        println("J18: listener=${run.listener.results}")
    }
}
