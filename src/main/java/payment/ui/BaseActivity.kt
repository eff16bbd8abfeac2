package payment.ui

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.transfer.di.PaymentComponents
import app.transfer.di.ignore
import vn.wellaren.core.ext.wrap
import vn.wellaren.core.service.ProgressService
import vn.wellaren.core.util.Ln
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R

abstract class BaseActivity : AppCompatActivity() {

    private class CoreComponentGetter : () -> PaymentComponents {
        override fun invoke() = WellarenPaymentSDK.getCoreComponent()

        companion object {
            val instance = CoreComponentGetter()
        }
    }

    /**
     * Resolved on first access, so WellarenPaymentSDK.getCoreComponent() is read only when a screen first
     * needs it, not at construction.
     */
    val coreComponent: Lazy<PaymentComponents> = lazy(CoreComponentGetter.instance)

    /**
     * SYNCHRONIZED ensures only one ProgressService is ever created, even if several threads read
     * it at once.
     */
    val progressService: Lazy<ProgressService> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ProgressService(this)
    }

    var onReady: (() -> Unit)? = null

    private val fragmentCallbacks: Lazy<ViewVisibilityCallbacks> = lazy {
        ViewVisibilityCallbacks(this)
    }

    var titleView: WellarenTextView? = null

    private var subtitleView: WellarenTextView? = null

    var shouldIntercept: (() -> Boolean)? = null

    fun getSubtitleView(): WellarenTextView? {
        // Looked up once and cached. If the layout lacks the view, the field stays null and the
        // lookup repeats on the next call.
        if (subtitleView == null) {
            subtitleView = findViewById(R.id.textView_subtitle)
        }

        return subtitleView
    }

    override fun attachBaseContext(base: Context) {
        // If reading the SDK language or wrapping the context throws, the error is discarded and
        // the unwrapped context is attached.
        try {
            super.attachBaseContext(
                base.wrap(WellarenPaymentSDK.getInstance().paymentOption.language)
            )

        } catch (ex: Exception) {
            Ln.ignore(ex)

            super.attachBaseContext(base)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With recursive set to false, only fragments owned directly by this activity's manager
        // trigger the callbacks, not child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks.value, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks.value)
    }
}
