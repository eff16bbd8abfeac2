package app.payment.checkout

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.text.TextUtils
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import app.transfer.di.logError
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible
import vn.wellaren.core.util.Ln
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.AuthenticationType

class PaymentWebViewClient(private val webView: WebView, private val progressBar: ProgressBar, private val authType: AuthenticationType, private val resultListener: (String, String) -> Unit) : WebViewClient() {

    /**
     * Guards notifyResult so the listener runs at most once per client instance.
     */
    private var resultSent: Boolean = false
    private var lastUrl: String? = null
    private var responseBody: String? = null

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        if (url!!.startsWith("source://")) {
            try {
                val encodedURL = url.replace("\\+".toRegex(), "%2B")
                val decodedURL = URLDecoder.decode(encodedURL, "UTF-8")
                responseBody = decodedURL.substring("source://".length)
            } catch (ignore: UnsupportedEncodingException) {
                Ln.logError(ignore)
            }
        }
        if (authType != AuthenticationType.COLLECT_DATA) {
            progressBar.gone()
        }
        handleUrl(url)
    }

    private fun handleUrl(url: String) {
        try {
            val webUrl = Uri.parse(url)
            val response_code = webUrl.getQueryParameter("response_code")
            // Branches follow the declaration order of AuthenticationType
            when (authType.ordinal) {
                0 -> {
                    if (!isTrustedHost(webUrl.host ?: "") || TextUtils.isEmpty(response_code)) {
                        if (url.startsWith("source://")) {
                            notifyResult(lastUrl, responseBody)
                        }
                        return
                    }
                    // The script is injected only while no body is stored, so a repeated result
                    // page does not capture again.
                    if (TextUtils.isEmpty(responseBody)) {
                        lastUrl = url
                        webView.loadUrl("javascript:this.document.location.href = 'source://' + encodeURI(document.documentElement.outerHTML).replace(/\\+/g , \"%2B\");")
                    }
                }

                1, 3, 4 -> {
                    // These types finish on the first trusted-host page with a non-empty
                    // response_code, which is reported with empty post data.
                    if (!isTrustedHost(webUrl.host ?: "") || TextUtils.isEmpty(response_code)) {
                        return
                    }
                    lastUrl = url
                    notifyResult(url, "")
                }

                5 -> {
                    val data = webUrl.getQueryParameter("data")
                    // This type needs a non-empty data parameter instead of response_code.
                    if (!isTrustedHost(webUrl.host ?: "") || TextUtils.isEmpty(data)) {
                        return
                    }
                    progressBar.gone()
                    lastUrl = url
                    notifyResult(url, "")
                }

                2 -> {
                    // Any trusted-host page ends this type, whatever its query parameters; loading
                    // is stopped before reporting.
                    if (isTrustedHost(webUrl.host ?: "")) {
                        webView.stopLoading()
                        notifyResult(url, "")
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions, including any thrown by the listener, are only logged.
            Ln.logError(e)
        }
    }

    private fun notifyResult(url: String?, postData: String?) {
        if (!resultSent) {
            resultSent = true
            resultListener(url ?: "", postData ?: "")
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        if (!WellarenPaymentSDK.getInstance().wellarenMerchant.isDevMode) {
            return
        }
        handler?.proceed()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        progressBar.visible()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Every navigation stays in this same WebView; a null url loads an empty string.
        view?.loadUrl(url ?: "")
        return true
    }

    private fun isTrustedHost(host: String): Boolean {
        for (trustedDomain in TRUSTED_DOMAINS) {
            // Matches the domain itself or any subdomain, ignoring case. For example,
            // pay.checkout-service.example passes, but xcheckout-service.example fails because the
            // leading dot is required.
            if (host.equals(trustedDomain, ignoreCase = true) || host.endsWith(".$trustedDomain", ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    companion object {

        private val TRUSTED_DOMAINS = listOf("checkout-service.example", "checkout-portal.example")
    }
}
