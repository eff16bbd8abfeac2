/*
 * Gson maps the JSON keys AuthUrl, PaymentType, ResponseCode and VoucherNo onto four private
 * nullable fields, each null when its key is absent.
 */
package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OnePay(
    @Expose
    @SerializedName("AuthUrl") private val authUrl: String? = null,
    @Expose
    @SerializedName("PaymentType") private val onePayPaymentType: Int? = null,
    @Expose
    @SerializedName("ResponseCode") private val responseCode: Int? = null,
    @Expose
    @SerializedName("VoucherNo") private val voucherNo: String? = null
)
