/*
 * Callback taking an integer group type and a ResponseObject that may be null, once payment
 * completes.
 */
package vn.wellaren.paymentsdk

import vn.wellaren.paymentsdk.data.model.ResponseObject

interface OnWellarenPaymentCompleteListener {
    fun onPaymentComplete(groupType: Int, responseObject: ResponseObject?)
}
