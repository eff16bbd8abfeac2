/*
 * Dialog callback that cancels the payment: it dismisses the SDK's progress dialog if one is set,
 * then finishes with the cancel group and a response coded -1.
 */
package app.payment.flow

import android.app.Dialog
import vn.wellaren.model.GroupType
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.ResponseObject

class CancelPaymentAction : (Dialog) -> Unit {
    companion object {
        @JvmStatic
        val instance = CancelPaymentAction()
    }

    override fun invoke(dialog: Dialog) {
        WellarenPaymentSDK.getInstance().progressDialog?.dismiss()
        // The message is null when no context wrapper is set.
        WellarenPaymentSDK.getInstance().finish(
            null,
            GroupType.CANCEL,
            ResponseObject(
                -1,
                null,
                WellarenPaymentSDK.getInstance().contextWrapper?.getString(R.string.text_payment_status_cancel)
            )
        )
    }
}
