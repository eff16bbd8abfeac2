/*
 * Common request fields Gson serializes: language, version, an Os code defaulting to 0 and a
 * timestamp in seconds.
 */
package vn.wellaren.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class WellarenRequest constructor(
    @Expose @SerializedName("Language") val language: Language,
    @Expose @SerializedName("Version") val version: String,
    @Expose @SerializedName("Os") val os: Int = 0,
    @Expose @SerializedName("RequestTimestamp") val timestamp: Long = System.currentTimeMillis() / 1000
) {
    companion object {
        /**
         * The timestamp default is computed at each call, so 12345 ms gives 12.
         */
        fun create(language: Language, version: String): WellarenRequest {
            return WellarenRequest(language, version)
        }
    }
}
