/*
 * Ends a payment attempt on any error: it dismisses the SDK progress dialog if one exists, then
 * reports FAILURE with code -1 and no data.
 */
package vn.wellaren.paymentsdk

import io.reactivex.functions.Consumer
import vn.wellaren.model.GroupType
import vn.wellaren.paymentsdk.data.model.ResponseObject

internal class PaymentErrorConsumer(private val listener: OnWellarenPaymentCompleteListener) :
    Consumer<Throwable> {

    override fun accept(e: Throwable) {
        WellarenPaymentSDK.getInstance().progressDialog?.dismiss()
        listener.onPaymentComplete(
            GroupType.FAILURE,
            ResponseObject(-1, null)
        )
    }

}
