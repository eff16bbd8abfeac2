/*
 * Enumerates order outcomes by integer code; Gson maps each constant to its quoted code, "1"
 * through "6", rather than to its name.
 */
package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.SerializedName

enum class OrderStatus(val code: Int) {
    @SerializedName("1")
    SUCCESS(1),
    @SerializedName("2")
    UNKNOWN(2),
    @SerializedName("3")
    FAILURE(3),
    @SerializedName("4")
    PROCESSING(4),
    @SerializedName("5")
    SUCCESS_INSUFFICIENT(5),
    @SerializedName("6")
    SUCCESS_EXTRA(6)
}
