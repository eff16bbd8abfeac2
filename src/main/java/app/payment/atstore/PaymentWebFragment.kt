/*
 * Loads the URL given at construction in a dialog's WebView. A progress bar shows until a page
 * finishes loading. The WebView is paused and resumed along with the fragment's onPause and
 * onResume, so its extra processing stops while the dialog is not in the foreground.
 */
package app.payment.atstore

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.core.mvi.DialogHelper
import vn.wellaren.paymentsdk.R

/**
 * Shows any given URL in a dialog with its own progress bar. The default URL gives the
 * no-argument constructor the system uses to recreate the dialog.
 */
class PaymentWebFragment(private val url: String = "") : DialogHelper() {


    override fun getLayoutResId(): Int {
        return R.layout.fragment_payment_web
    }

    override val titleResId: Int = R.string.py_text_wellaren

    override fun onPause() {
        super.onPause()
        // Uses the nullable view, so nothing happens if the view is already gone.
        view?.findViewById<WebView>(R.id.web_view)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The nullable lookup is kept here too, so a resume without a view does nothing.
        view?.findViewById<WebView>(R.id.web_view)?.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<WebView>(R.id.web_view).run {
            settings.javaScriptEnabled = true
            settings.setSupportZoom(false)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.loadWithOverviewMode = true
            webViewClient = ProgressWebViewClient(requireView().findViewById(R.id.progress))
            webChromeClient = WebChromeClient()
            // The name is qualified because inside run the receiver is the WebView, which has its
            // own url property; the fragment's field is the one wanted.
            loadUrl(this@PaymentWebFragment.url)
        }
    }

    companion object {

    }
}
