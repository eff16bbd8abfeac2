/*
 * Holds the checksum and merchant ID that Gson writes under "CheckSum" and "MerchantID"; create is
 * the only way to build one.
 */
package vn.wellaren.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class Authorize private constructor(
    @Expose @SerializedName("CheckSum") val checksum: String,
    @Expose @SerializedName("MerchantID") val merchantId: String
) {
    companion object {
        fun create(checksum: String, merchantId: String): Authorize =
            Authorize(checksum, merchantId)
    }
}
