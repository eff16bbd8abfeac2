/*
 * Gives each transaction type an integer code and a service string, and Gson reads and writes each
 * constant by its numeric string through @SerializedName.
 */
package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.SerializedName

enum class SDKTransactionType(val value: Int, val service: String) {
    @SerializedName("0") ECOMMERCE(0, ""),
    @SerializedName("1") PAYBILL(1, "paybill"),
    @SerializedName("2") TOPUP(2, "topup"),
    @SerializedName("3") PAYCODE(3, "paycode"),
    @SerializedName("4") TICKET(4, "ticket"),
    @SerializedName("-1") UNKNOWN(-1, "unknown")
}
