/*
 * Callback taking an integer group type and a ResponseObject that implementers must null-check,
 * after tokens load.
 */
package vn.wellaren.paymentsdk

import vn.wellaren.paymentsdk.data.model.ResponseObject

interface OnPaymentTokenListener {
    fun onTokensLoaded(groupType: Int, responseObject: ResponseObject?)
}
