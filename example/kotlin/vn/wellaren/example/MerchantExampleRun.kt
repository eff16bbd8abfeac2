/*
 * The README's start: runs the merchant example under Robolectric against the gateway stand-in and prints the
 * screens the SDK opened and what the merchant's listener received. Not part of the test suite (run by name).
 */
package vn.wellaren.example

import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.ui.home.WellarenPaymentSDKActivity

@RunWith(RobolectricTestRunner::class)
class MerchantExampleRun {

    @Test
    fun run() {
        val application = RuntimeEnvironment.getApplication()
        val standIn = ExampleHost.start(application)
        try {
            MerchantExample.initialize(application)
            // The shop's activity is set up first so pay has an AppCompatActivity to start the
            // SDK's screen from.
            val shop = ExampleHost.merchantActivity()
            val listener = PrintingListener()
            val option = MerchantExample.option(
                listOf(PaymentMethod.DomesticCard(), PaymentMethod.InternationalCard(), PaymentMethod.EWallet(),
                    PaymentMethod.QRCode(), PaymentMethod.PayAtStore(), PaymentMethod.PayTransfer())
            )
            println("example: pay ${option.paymentMethods.size} methods for order ORD-1001 of 150000")
            MerchantExample.pay(shop, ShopOrder("ORD-1001", 150_000, "Coffee beans"), option, listener)

            // The result is null if nothing was started within ten seconds or another class was
            // started; the example then prints whatever the listener holds.
            val sdk = ExampleHost.nextActivity(shop, WellarenPaymentSDKActivity::class.java)
            if (sdk == null) {
                println("example: the SDK opened no screen; listener got ${listener.results}")
                return
            }
            // await turns the main looper so fragment transactions commit. Its result is ignored,
            // so describe prints whatever is there after the wait.
            ExampleHost.await { sdk.supportFragmentManager.fragments.isNotEmpty() }
            println("example: the SDK opened ${ExampleHost.describe(sdk)}")

            println("example: the buyer goes back")
            sdk.onBackPressed()
            // If nothing arrives within ten seconds, the print below shows an empty list.
            ExampleHost.await { listener.results.isNotEmpty() }
            println("example: listener received ${listener.results}")
        } finally {
            standIn.stop()
        }
    }
}
