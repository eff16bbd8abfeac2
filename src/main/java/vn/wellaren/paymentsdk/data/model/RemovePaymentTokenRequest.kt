/*
 * Request body for removing a saved payment token. Gson writes each field under its capitalized
 * @SerializedName key, and only authToken can be reassigned after construction.
 */
package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RemovePaymentTokenRequest(
        @Expose
        @SerializedName("AuthToken")
        var authToken: String? = null,

        @Expose
        @SerializedName("PaymentTokenID")
        val paymentTokenID: String? = null,

        @Expose
        @SerializedName("UserID")
        val userID: String? = null
) : BasePaymentRequest()
