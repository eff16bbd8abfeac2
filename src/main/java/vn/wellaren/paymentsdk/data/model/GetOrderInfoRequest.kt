/*
 * Request body for looking up order information. Every field is private, nullable and optional, so
 * callers pass only the criteria they have through create. Gson writes each property under its
 * capitalized key. Under its default settings, fields left null drop out of the JSON, and the
 * inherited BasePaymentRequest fields are included.
 */
package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetOrderInfoRequest(
    @Expose @SerializedName("OrderID") private var orderId: String? = null,
    @Expose @SerializedName("CallBackUrl") private val callBackUrl: String? = null,
    @Expose @SerializedName("PaymentMethod") private val paymentMethod: Int? = null,
    @Expose @SerializedName("TransactionType") private val transactionType: Int? = null,
    @Expose @SerializedName("BankCode") private val bankCode: String? = null,
    @Expose @SerializedName("ShopID") private val shopId: Long? = null,
    @Expose @SerializedName("AppCode") private val appCode: String? = null,
    @Expose @SerializedName("ProviderCode") private val providerCode: String? = null,
    @Expose @SerializedName("PayTransferRefNo") private val payTransferRefNo: String? = null,
    @Expose @SerializedName("OrderCash") private val orderCash: Double? = null
) : BasePaymentRequest() {

    companion object {
        /**
         * appCode comes before shopId here, the reverse of the constructor. Named forwarding keeps
         * each value in its right field. A positional swap would not compile, because one is a
         * String and the other a Long.
         */
        fun create(
            orderId: String? = null,
            callBackUrl: String? = null,
            paymentMethod: Int? = null,
            transactionType: Int? = null,
            bankCode: String? = null,
            appCode: String? = null,
            shopId: Long? = null,
            providerCode: String? = null,
            payTransferRefNo: String? = null,
            orderCash: Double? = null
        ): GetOrderInfoRequest {
            return GetOrderInfoRequest(
                orderId = orderId,
                callBackUrl = callBackUrl,
                paymentMethod = paymentMethod,
                transactionType = transactionType,
                bankCode = bankCode,
                shopId = shopId,
                appCode = appCode,
                providerCode = providerCode,
                payTransferRefNo = payTransferRefNo,
                orderCash = orderCash
            )
        }
    }
}
