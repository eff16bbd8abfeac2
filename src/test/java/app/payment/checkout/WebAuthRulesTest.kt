package app.payment.checkout

import android.webkit.WebView
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import vn.wellaren.paymentsdk.data.model.AuthenticationType

/** The web view's view of the bank's return (3-D Secure / web OTP): only trusted hosts count, once. */
@RunWith(RobolectricTestRunner::class)
class WebAuthRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun client(type: AuthenticationType, results: MutableList<Pair<String, String>>): Pair<PaymentWebViewClient, WebView> {
        val webView = WebView(context)
        // The callback appends each url and data pair, so an empty list means the step never
        // ended.
        return PaymentWebViewClient(webView, ProgressBar(context), type) { url, data -> results.add(url to data) } to webView
    }

    @Test
    fun onlyATrustedHostEndsTheStep() {
        val results = mutableListOf<Pair<String, String>>()
        val (client, webView) = client(AuthenticationType.WEB_OTP, results)
        // A local stub address, a host with extra text before the domain, and a host under another
        // domain are all ignored.
        client.onPageFinished(webView, "http://127.0.0.1:8080/stub/auth/R1")
        client.onPageFinished(webView, "https://evilcheckout-service.example/back?response_code=00")
        client.onPageFinished(webView, "https://checkout-service.example.evil.test/back?response_code=00")
        assertEquals(emptyList<Pair<String, String>>(), results)
        // The host match ignores case and accepts a subdomain; of the two returns, only the first
        // is recorded.
        client.onPageFinished(webView, "https://pay.CHECKOUT-SERVICE.example/back?response_code=00")
        client.onPageFinished(webView, "https://checkout-portal.example/back?response_code=00")
        assertEquals(listOf("https://pay.CHECKOUT-SERVICE.example/back?response_code=00" to ""), results)
    }

    @Test
    fun threeDSecureReturnsThePageHtmlWithItsPlusSigns() {
        val results = mutableListOf<Pair<String, String>>()
        val (client, webView) = client(AuthenticationType.THREE_DOMAINS, results)
        val back = "https://checkout-service.example/auth/return?response_code=00&ref=R1"
        // a trusted page without response_code is not the return
        client.onPageFinished(webView, "https://checkout-service.example/auth/step")
        client.onPageFinished(webView, back)
        assertEquals(emptyList<Pair<String, String>>(), results)
        // %3C, %3E and %20 are percent-decoded, while + stays a plus sign instead of becoming a
        // space.
        client.onPageFinished(webView, "source://%3Cp%3Ea+b%20c%3C/p%3E")
        assertEquals(listOf(back to "<p>a+b c</p>"), results)
    }

    @Test
    fun collectingDeviceDataEndsOnItsDataParameter() {
        val results = mutableListOf<Pair<String, String>>()
        val (client, webView) = client(AuthenticationType.COLLECT_DATA, results)
        client.onPageFinished(webView, "https://checkout-service.example/collect?response_code=00")
        // An address with only response_code does not end data collection; the one with data does,
        // and data is reported empty.
        client.onPageFinished(webView, "https://checkout-service.example/collect?data=abc")
        assertEquals(listOf("https://checkout-service.example/collect?data=abc" to ""), results)
    }
}
