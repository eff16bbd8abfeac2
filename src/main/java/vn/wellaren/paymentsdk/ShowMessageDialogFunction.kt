/*
 * Shows an error as an alert dialog with a single close button, titled by the SDK tag plus the
 * code; a null message is shown as empty text.
 */
package vn.wellaren.paymentsdk

import androidx.appcompat.app.AppCompatActivity

import kotlin.jvm.functions.Function2

import vn.wellaren.core.widget.WellarenAlertDialog

internal class ShowMessageDialogFunction(private val activity: AppCompatActivity) :
    Function2<Int, String?, Unit> {
    /**
     * For example, code 10208 gives the tag followed by " (10208)" as the title.
     */
    override fun invoke(code: Int, message: String?) {
        // A code of -1 shows the plain tag without a code suffix
        val title = if (code == -1) WellarenPaymentSDK.tag else WellarenPaymentSDK.tag + " (" + code + ")"
        WellarenAlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message.orEmpty())
            .setSingleButtonTitle(R.string.py_text_close)
            .create()
            .show()
    }
}
