/*
 * Shows the given progress bar as soon as the client is created and hides it when a page finishes
 * loading. It never overrides URL loading, so links open in the same WebView.
 */
package app.payment.atstore

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible

class ProgressWebViewClient(private val progressBar: ProgressBar) : WebViewClient() {
    init {
        progressBar.visible()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        progressBar.gone()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean = false
}
