/*
 * Hosts a WebView-based payment authentication step inside a dialog. The constructor takes the
 * authentication type, the payment response that carries URLs, cookie, form and POST fields, and a
 * result callback. onViewCreated picks a load strategy from the type's ordinal, then configures
 * the WebView. It also installs a PaymentWebViewClient, whose single result first triggers the
 * host activity's back action and then goes to the callback. onPause and onResume keep the
 * WebView's lifecycle in step with the fragment.
 */
package app.payment.checkout

import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.cardview.widget.CardView
import app.core.mvi.DialogHelper
import vn.wellaren.core.ext.toEncodedUrl
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.AuthenticationType
import vn.wellaren.paymentsdk.data.model.PaymentResponse

class AuthenticationFragment(private val authType: AuthenticationType, private val paymentResponse: PaymentResponse, private val onResultListener: AuthenticationCallback) : DialogHelper() {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_payment_web
    }

    /**
     * Two types get the confirm title; every other type falls back to the default title string.
     */
    override val titleResId: Int get() {
        var result = R.string.py_text_wellaren
        when (authType) {
            AuthenticationType.COLLECT_DATA,
            AuthenticationType.POST_FORM_BY_ACCESS_TOKEN_DIALOG -> result = R.string.text_confirm_title
            else -> {}
        }
        return result
    }

    override fun onPause() {
        super.onPause()
        // view is null when no view exists, and the ?. then skips the WebView call.
        view?.findViewById<WebView>(R.id.web_view)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<WebView>(R.id.web_view)?.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // secureInfo may be null; each branch then falls back to an empty URL, an empty form or an
        // empty POST map.
        val secureInfo = paymentResponse.secureInfo
        // Branches follow the declaration order of AuthenticationType
        when (authType.ordinal) {
            0 -> {
                // Stores the cookie for cookieUrl before the form is loaded, so the form's
                // requests to that URL can carry it.
                val cookieManager: CookieManager = CookieManager.getInstance()
                cookieManager.setAcceptCookie(true)
                cookieManager.setCookie(secureInfo?.cookieUrl, secureInfo?.cookie)
                // The HTML form loads 100 ms later through the WebView's message queue, with a
                // null base URL; a null form loads an empty page.
                view.findViewById<WebView>(R.id.web_view).postDelayed({
                    view.findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(null, secureInfo?.form
                        ?: "", "text/html; charset=utf-8", "UTF-8", "UTF-8")
                }, 100)
            }

            1 -> {
                // POSTs the form-encoded postFormData to cookieUrl rather than to authUrl.
                view.findViewById<WebView>(R.id.web_view).postUrl(secureInfo?.cookieUrl
                    ?: "", (secureInfo?.postFormData
                    ?: emptyMap()).toEncodedUrl().toByteArray())
            }

            2 -> {
                // Plain GET of the payment response's own authUrl, not the one inside secureInfo.
                view.findViewById<WebView>(R.id.web_view).loadUrl(paymentResponse.authUrl ?: "")
            }

            3 -> {
                view.findViewById<WebView>(R.id.web_view).postUrl(secureInfo?.authUrl
                    ?: "", (secureInfo?.postFormData
                    ?: emptyMap()).toEncodedUrl().toByteArray())
            }

            4 -> {
                val width: Int? = secureInfo?.width
                val height: Int? = secureInfo?.height
                // Resizing happens only when both width and height are positive; a null or zero
                // value leaves the card at its layout size, and the POST below still runs.
                if ((width ?: 0) > 0 && (height ?: 0) > 0) {
                    val cardView = view.findViewById<CardView>(R.id.card_view_container)
                    cardView.layoutParams.width = dpToPx((width?.toFloat() ?: 0f), cardView.getResources())
                    cardView.layoutParams.height = dpToPx(height?.toFloat() ?: 0f, cardView.getResources())
                    cardView.setCardElevation(cardView.getResources().getDimensionPixelSize(R.dimen.py_card_container_elevation).toFloat())
                    cardView.setRadius(cardView.getResources().getDimensionPixelSize(R.dimen.py_card_container_radius).toFloat())
                    val webView = view.findViewById<WebView>(R.id.web_view)
                    val activity = requireActivity()
                    // webViewWidth is half the requested width in pixels, and scale is the screen
                    // width divided by it. For example, 400 dp at density 2 gives 800 px, halved
                    // to 400; on a 1080 px screen, scale is 2.7, so setInitialScale gets 270.
                    val webViewWidth = dpToPx((width?.toFloat() ?: 0f), resources) / 2
                    val metrics = DisplayMetrics()
                    val scale: Float
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        activity.windowManager.defaultDisplay.getRealMetrics(metrics)
                        scale = metrics.widthPixels.toFloat() / webViewWidth
                    } else {
                        scale = metrics.widthPixels.toFloat() / webViewWidth
                    }
                    webView.setInitialScale((scale * 100).toInt())
                }

                view.findViewById<WebView>(R.id.web_view).postUrl(secureInfo?.authUrl
                    ?: "", (secureInfo?.postFormData
                    ?: emptyMap()).toEncodedUrl().toByteArray())
            }

            5 -> {
                // Hides the WebView and makes both the WebView and card backgrounds transparent,
                // so the POST below runs with no visible content.
                view.findViewById<WebView>(R.id.web_view).setBackgroundColor(Color.TRANSPARENT)
                view.findViewById<WebView>(R.id.web_view).visibility = View.INVISIBLE
                val cardView = view.findViewById<CardView>(R.id.card_view_container)
                cardView.setCardBackgroundColor(Color.TRANSPARENT)
                view.findViewById<WebView>(R.id.web_view).postUrl(secureInfo?.authUrl
                    ?: "", (secureInfo?.postFormData
                    ?: emptyMap()).toEncodedUrl().toByteArray())
            }
        }
        // JavaScript must stay enabled, because PaymentWebViewClient injects a javascript: URL to
        // capture page HTML for the first type.
        view.findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled = true
        view.findViewById<WebView>(R.id.web_view).settings.displayZoomControls = false
        view.findViewById<WebView>(R.id.web_view).settings.loadWithOverviewMode = true
        view.findViewById<WebView>(R.id.web_view).settings.domStorageEnabled = true
        view.findViewById<WebView>(R.id.web_view).settings.builtInZoomControls = true
        view.findViewById<WebView>(R.id.web_view).settings.setSupportZoom(true)
        view.findViewById<WebView>(R.id.web_view).webChromeClient = WebChromeClient()
        // The lambda first triggers the host activity's back action, then forwards url, verify
        // data and type to onResultListener.
        view.findViewById<WebView>(R.id.web_view).webViewClient = PaymentWebViewClient(view.findViewById(R.id.web_view), view.findViewById(R.id.progress), authType) { url: String, xmlVerifyData: String ->
            hostActivity.onBackPressed()
            onResultListener.authenticate(url, xmlVerifyData, authType)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Converts dp to pixels with the given resources' density, truncating the result. For example,
     * 10.5 dp at density 1.5 is 15.75, returned as 15.
     */
    fun dpToPx(dp: Float, resources: Resources): Int {
        val displayMetrics = resources.getDisplayMetrics()
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics).toInt()
    }

    companion object
}
