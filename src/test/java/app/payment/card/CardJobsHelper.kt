package app.payment.card

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import vn.wellaren.example.ExampleHost
import vn.wellaren.example.MerchantActivity
import vn.wellaren.example.MerchantExample
import vn.wellaren.example.PrintingListener
import vn.wellaren.example.ShopOrder
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.ui.home.WellarenPaymentSDKActivity
import vn.wellaren.stubs.gateway.GatewayStandIn

/** Test helpers of the card payments: the merchant's start as MerchantExample makes it, with a bank code. */
class CardJobsRun {
    val application = RuntimeEnvironment.getApplication()
    val standIn: GatewayStandIn = ExampleHost.start(application)
    val listener = PrintingListener()
    /**
     * Set only by pay(); reading shop or sdk before pay() throws, and so does fragment() with its
     * default activity.
     */
    lateinit var shop: MerchantActivity
    lateinit var sdk: WellarenPaymentSDKActivity

    init {
        // Initialization happens at construction, so option() and pay() can use the example at
        // once.
        MerchantExample.initialize(application)
    }

    /** The example's option with a bank code (and period, saved card). */
    fun option(method: PaymentMethod, bankCode: String, userId: String = "", authToken: String = "", period: Int = 0,
               token: vn.wellaren.paymentsdk.data.model.TokenWrapper? = null): PaymentOption =
        MerchantExample.optionBuilder(userId, authToken)
            .withBankCode(bankCode)
            .withPeriod(period)
            .withPaymentToken(token)
            .withSupportedPaymentMethods(listOf(method))
            .build()

    /** pay(...) and the SDK's activity it starts. */
    fun pay(option: PaymentOption, orderNo: String, amount: Long = 150_000): WellarenPaymentSDKActivity {
        shop = ExampleHost.merchantActivity()
        MerchantExample.pay(shop, ShopOrder(orderNo, amount, "Coffee beans"), option, listener)
        sdk = requireNotNull(ExampleHost.nextActivity(shop, WellarenPaymentSDKActivity::class.java)) {
            "the SDK opened no screen; listener got ${listener.results}"
        }
        return sdk
    }

    fun <T : Fragment> fragment(type: Class<T>, activity: FragmentActivity = sdk, seconds: Long = 15): T? {
        var found: T? = null
        ExampleHost.await(seconds) {
            // The view must exist as well, since callers reach into it right away. Null comes back
            // on timeout.
            found = activity.supportFragmentManager.fragments.filterIsInstance(type).firstOrNull { it.isResumed && it.view != null }
            found != null
        }
        return found
    }

    fun stop() {
        standIn.stop()
        WellarenPaymentSDK.clearInstance()
    }
}

/** Types into a field as the buyer does: focus first (the form reads focused edits only). */
fun Fragment.type(id: Int, text: String) {
    val edit = requireView().findViewById<EditText>(id)
    edit.requestFocus()
    edit.setText(text)
    // The condition never holds, so this waits the full second and lets the form's queued work run
    // before the next step.
    ExampleHost.await(1) { false }
}

fun Fragment.click(id: Int) {
    requireView().findViewById<View>(id).performClick()
}

/** "MM/yy" of the month [months] from now. */
fun monthsFromNow(months: Int): String {
    val c = java.util.Calendar.getInstance().apply { add(java.util.Calendar.MONTH, months) }
    // Calendar counts months from 0, hence the +1: index 11 gives "12". The year keeps its last
    // two digits.
    return "%02d/%02d".format(c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.YEAR) % 100)
}

/** A card number of [length] digits starting with [prefix] whose last digit makes the Luhn sum right. */
fun luhnCard(prefix: String, length: Int = 16): String {
    // padEnd never shortens, so a prefix of length characters or more yields a number longer than
    // length.
    val body = prefix.padEnd(length - 1, '0')
    // For a digits-only body, exactly one check digit passes the standard Luhn sum, so the loop
    // finds it.
    for (d in 0..9) {
        val n = body + d
        if (app.payment.util.LuhnValidator.isValidLuhn(n)) return n
    }
    error("no check digit")
}

/** The dialog of [type] the SDK shows (OTP / CVV / message), once it is showing. */
fun <T : android.app.Dialog> dialog(type: Class<T>, seconds: Long = 15): T? {
    var d: T? = null
    ExampleHost.await(seconds) {
        // The newest showing dialog of the type wins over an older one still on the list.
        d = org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance(type).lastOrNull { it.isShowing }
        d != null
    }
    return d
}

/** Enters a code in the OTP/CVV dialog and submits it, as the buyer does. */
fun android.app.Dialog.submitCode(code: String) {
    val edit = findViewById<EditText>(R.id.et_otp)
    edit.requestFocus()
    edit.setText(code)
    ExampleHost.await(1) { false }
    findViewById<View>(R.id.btn_submit).performClick()
}

/** The bank's page of the stand-in: posts the OTP for [ref] and gives back where the bank sends the buyer. */
fun GatewayStandIn.confirmAuthentication(ref: String, otp: String = "123456"): String {
    val c = java.net.URL("$baseUrl/stub/auth/$ref").openConnection() as java.net.HttpURLConnection
    c.instanceFollowRedirects = false
    c.requestMethod = "POST"
    c.doOutput = true
    c.outputStream.use { it.write("otp=$otp&action=confirm".toByteArray()) }
    return requireNotNull(c.getHeaderField("Location")).also { c.disconnect() }
}

/** Picks [period] in the period sheet (InstallmentPeriodFragment) that [host] shows. */
fun pickPeriod(host: Fragment, period: String): Boolean {
    var sheet: Fragment? = null
    ExampleHost.await(10) {
        // Found by its class name as tag; the sheet counts only once its view exists.
        sheet = host.childFragmentManager.findFragmentByTag(InstallmentPeriodFragment::class.java.name)?.takeIf { it.view != null }
        sheet != null
    }
    val list = sheet?.requireView()?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView_data) ?: return false
    // Nothing lays the list out in this environment, so it is measured and laid out by hand. A
    // height of at most 1920 px binds only the rows that fit.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, list.measuredHeight)
    // Rows that got no view holder drop out, so a period beyond the laid-out rows cannot be
    // picked.
    val rows = (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    // The trailing space keeps "1" from matching a row such as "12 ...".
    val row = rows.firstOrNull { it.findViewById<android.widget.TextView>(R.id.textView_periods).text.startsWith("$period ") } ?: return false
    row.performClick()
    ExampleHost.await(1) { false }
    return true
}
