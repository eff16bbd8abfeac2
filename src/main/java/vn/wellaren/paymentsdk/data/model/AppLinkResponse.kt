/*
 * Response model adding an app link URL and an app download URL to the base response; both start
 * as empty strings but stay nullable.
 */
package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import vn.wellaren.model.WellarenResponse

class AppLinkResponse(
    @SerializedName("AppLinkUrl")
    @Expose
    var appLinkUrl: String? = "",
    @SerializedName("AppDownloadUrl")
    @Expose
    val appDownloadUrl: String? = ""
) : WellarenResponse<Any>()
