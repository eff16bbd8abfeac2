/*
 * Gson writes these as the strings "0" and "1", which match value.
 */
package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.SerializedName

enum class FlowType(val value: Int) {
    @SerializedName("0") EXTERNAL(0),
    @SerializedName("1") INTERNAL(1)
}
