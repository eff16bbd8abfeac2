/*
 * Shows the QR save-failure toast through the fragment's application context; invoking it as a
 * function and calling showSaveFailedToast do the same.
 */
package app.payment.result2

import android.widget.Toast

import vn.wellaren.paymentsdk.R

class SaveFailureAction(private val fragment: PayTransferFragment) : () -> Unit {
    override fun invoke() {
        showSaveFailedToast()
    }

    fun showSaveFailedToast() {
        Toast.makeText(
            fragment.appContext(),
            fragment.getString(R.string.text_qr_pay_saved_qr_failure),
            Toast.LENGTH_SHORT
        ).show()
    }
}
