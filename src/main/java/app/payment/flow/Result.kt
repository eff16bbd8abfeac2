/*
 * Parcelable outcome holding a group type, a total amount, optional order info that defaults to
 * null, and the response object.
 */
package app.payment.flow

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse
import vn.wellaren.paymentsdk.data.model.ResponseObject

@Parcelize
data class Result(
        val groupType: Int,
        val totalAmount: Double,
        val orderInfo: GetOrderInfoResponse? = null,
        val response: ResponseObject
) : Parcelable
