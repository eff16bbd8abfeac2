/*
 * Gson maps these constants to the strings "0" and "1", matching value.
 */
package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.SerializedName

enum class PaymentType(val value: Int) {
    @SerializedName("0")
    EXTERNAL(0),
    @SerializedName("1")
    INTERNAL(1)
}
