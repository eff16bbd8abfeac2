/*
 * Wraps an Authorize block and a request-data string, which Gson writes under "Authorize" and
 * "RequestData"; create is the only way to build one.
 */
package vn.wellaren.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class AuthorizeRequest private constructor(
    @Expose @SerializedName("Authorize") val authorize: Authorize,
    @Expose @SerializedName("RequestData") val requestData: String
) {
    companion object {
        fun create(authorize: Authorize, requestData: String): AuthorizeRequest =
            AuthorizeRequest(authorize, requestData)
    }
}
