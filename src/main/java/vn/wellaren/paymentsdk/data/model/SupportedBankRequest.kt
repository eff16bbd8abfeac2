/*
 * Request that carries an optional payment method, item code and transaction type under the JSON
 * keys PaymentMethod, ItemCode and TransactionType, on top of what BasePaymentRequest holds.
 */
package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SupportedBankRequest(
        @Expose
        @SerializedName("PaymentMethod")
        val paymentMethod: Int? = null,

        @Expose
        @SerializedName("ItemCode")
        val itemCode: String? = null,

        @Expose
        @SerializedName("TransactionType")
        val transactionType: Int? = null
) : BasePaymentRequest()
