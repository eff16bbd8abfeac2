/*
 * Fragment base that inflates the subclass layout and, on resume, sets the host activity's title
 * and subtitle from resource ids. On stop it hides every clear icon in its views. It also resolves
 * the navigator from whichever SDK activity hosts it, and shows message and confirm dialogs
 * through WellarenAlertDialog. The host must be a BaseActivity, or hostActivity throws.
 */
package app.core.mvi

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import payment.ui.BaseActivity
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible
import vn.wellaren.core.ext.wrap
import vn.wellaren.core.widget.ClearableEditText
import vn.wellaren.core.widget.WellarenAlertDialog
import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.exception.MustFinishException
import vn.wellaren.paymentsdk.ui.home.WellarenPaymentSDKActivity
import vn.wellaren.paymentsdk.ui.transfer.PayTransferActivity

abstract class DialogHelper : Fragment() {
    abstract fun getLayoutResId(): Int

    /**
     * A value of -1 means no title; subclasses override it with a string resource id.
     */
    open val titleResId = -1

    open fun releaseViews() {}

    open val subtitleResId = -1

    /**
     * Computed on first use from the context and the SDK language. Reading it before the fragment
     * is attached throws.
     */
    val fragmentContext by lazy {
        requireNotNull(context).wrap(WellarenPaymentSDK.getInstance().paymentOption.language)
    }

    // Returns the navigator of whichever SDK activity hosts this fragment
    fun <N> navigator(): N {
        // The result is an unchecked cast to N, so a wrong N fails only where the value is used.
        // Any other host throws ClassCastException.
        return when (activity) {
            is WellarenPaymentSDKActivity -> (activity as WellarenPaymentSDKActivity).navigator as N
            is PayTransferActivity -> (activity as PayTransferActivity).transferPresenter as N
            else -> throw ClassCastException()
        }
    }

    /**
     * Cached on first access, so it keeps the activity from the first attachment. A host that is
     * not a BaseActivity makes it throw.
     */
    val hostActivity by lazy {
        requireNotNull(activity as? BaseActivity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onPause() {
        super.onPause()
        hostActivity.onReady = null
    }

    override fun onResume() {
        super.onResume()
        // Skipped while the activity is finishing or when no activity is attached.
        if (activity?.isFinishing == false) {
            with(hostActivity) {
                val titleResId = this@DialogHelper.titleResId
                val subtitleResId = this@DialogHelper.subtitleResId
                if (titleResId != -1) {
                    // The title view is looked up once and then cached on the host.
                    if (titleView == null) {
                        titleView = findViewById(R.id.textView_title)
                    }
                    titleView?.text = getString(titleResId)
                }
                // Without a subtitle id the subtitle view is hidden, so the host does not keep
                // showing a subtitle set earlier.
                if (subtitleResId != -1) {
                    getSubtitleView()?.text = getString(subtitleResId)
                    getSubtitleView()?.visible()
                } else {
                    getSubtitleView()?.gone()
                }
            }
        }
    }

    override fun onStop() {
        hideClearIcons(view)
        super.onStop()
    }

    /**
     * Walks the whole view tree depth-first and turns off the clear icon on each
     * ClearableEditText.
     */
    private fun hideClearIcons(view: View?) {
        if (view == null) return
        if (view is ClearableEditText) {
            view.showClearIcon(false)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                hideClearIcons(view.getChildAt(i))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }

    fun showMessageDialog(
        titleResId: Int = R.string.text_payment_sdk_title,
        throwable: Throwable
    ) {
        val activity: AppCompatActivity = hostActivity
        // A non-WellarenException error or a code of -1 leaves the title without a suffix. Code 12
        // gives "Title (12)".
        val code =
            (throwable as? WellarenException)?.code?.takeIf { it != -1 } ?: -1
        val title = "${activity.getString(titleResId)}${
            if (code != -1) " ($code)" else ""
        }"
        // For MustFinishException the response message is preferred, with the shared error text
        // used when that message is null.
        val message = when (throwable) {
            is MustFinishException -> throwable.responseObject.message
                ?: with(WellarenException) { throwable.getMessage(activity) }
            else -> with(WellarenException) { throwable.getMessage(activity) }
        }
        WellarenAlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setSingleButtonTitle(R.string.py_text_close)
            .create()
            .show()
    }

    /**
     * Confirm dialog whose positive button runs the given listener; no action is set on the
     * negative button here. By default the title and message use the same string.
     */
    fun showConfirmDialog(
        context: Context,
        titleResId: Int = R.string.text_payment_sdk_title,
        messageResId: Int = R.string.text_payment_sdk_title,
        positiveButtonTitle: Int = R.string.py_text_ok,
        negativeButtonTitle: Int = R.string.py_text_close,
        positiveButtonListener: () -> Unit = {}
    ) {
        WellarenAlertDialog.Builder(context).setConfirmMode(true).setTitle(context.getString(titleResId))
            .setMessage(context.getString(messageResId))
            .setPositiveButtonTitle(positiveButtonTitle)
            .setPositiveButtonListener { positiveButtonListener() }
            .setNegativeButtonTitle(negativeButtonTitle)
            .create()
            .show()
    }
}
