/*
 * Request body that Gson writes with the app code as AppCode and the order info as OrderNo, both
 * nullable.
 */
package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AppLinkRequest(
    @SerializedName("AppCode")
    @Expose
    private val appCode: String? = null,
    @SerializedName("OrderNo")
    @Expose
    private val orderInfo: String? = null
) : BasePaymentRequest()
