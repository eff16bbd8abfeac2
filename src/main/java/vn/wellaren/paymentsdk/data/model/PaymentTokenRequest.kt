/*
 * Builds the request body for fetching saved payment tokens. create folds the given payment
 * methods into one number, and the private fields reach the JSON only through Gson's reflection.
 */
package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PaymentTokenRequest(
    @Expose
    @SerializedName("AuthToken")
    private val authToken: String? = null,
    @Expose
    @SerializedName("UserID")
    private val userId: String? = null,
    @Expose
    @SerializedName("PaymentMethods")
    private val paymentMethod: Long? = null
) : BasePaymentRequest() {

    companion object {
        fun create(
            authToken: String,
            userId: String,
            paymentMethods: List<PaymentMethod>
        ): PaymentTokenRequest {
            // Adds up the value of each method whose isTokenSupported is true, so supported
            // methods with values 1 and 4 give 5. An empty or all-unsupported list yields 0, and a
            // duplicated method is counted twice.
            val enabledPaymentMethod = paymentMethods
                .filter { it.isTokenSupported() }
                .fold(0L) { sum, method -> sum + method.value.toLong() }

            return PaymentTokenRequest(
                authToken = authToken,
                userId = userId,
                paymentMethod = enabledPaymentMethod
            )
        }
    }
}
