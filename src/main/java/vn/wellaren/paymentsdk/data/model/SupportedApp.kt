package vn.wellaren.paymentsdk.data.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SupportedApp(
        @Expose
        @SerializedName("AppCode")
        val appCode: String = "",

        @Expose
        @SerializedName("ApplicationName")
        val appName: String = "",

        @Expose
        @SerializedName("Logo")
        val logo: String = "",

        @Expose
        @SerializedName("IsSupportDeeplink")
        val isSupportedDeepLink: Boolean = false
) : Parcelable {
    /**
     * Maps the server app code to an Android package name; an unknown code gives an empty string.
     */
    val appPackageName: String
        get() = when (appCode) {
            APP_ZALO_PAY -> APP_ZALOPAY_PACKAGE_NAME
            APP_MOMO -> APP_MOMO_PACKAGE_NAME
            APP_SHOPEEPAY -> APP_SHOPEEPAY_PACKAGE_NAME
            APP_WELLAREN -> APP_WELLAREN_PACKAGE_NAME
            APP_SMARTPAY -> APP_SMARTPAY_PACKAGE_NAME
            else -> ""
        }

    /**
     * Only the ZALOPAY code has its own scheme; every other app uses the caller's defaultSchema.
     */
    fun getAppSchema(defaultSchema: String): String {
        return when (appCode) {
            APP_ZALO_PAY -> APP_ZALO_PAY_SCHEME
            else -> defaultSchema
        }
    }
}
