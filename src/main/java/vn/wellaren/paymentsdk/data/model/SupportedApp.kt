/*
 * Models an app entry from JSON and maps its app code to the Android package name and launch
 * scheme used to open it. appCode is compared against the code constants below. A code outside
 * that set gets an empty package name and the caller's default scheme. The Parcel constructor
 * reads the four fields in the order writeToParcel writes them.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal const val APP_ZALOPAY_PACKAGE_NAME = "vn.com.vng.zalopay"

internal const val APP_MOMO_PACKAGE_NAME = "com.mservice.momotransfer"
internal const val APP_SHOPEEPAY_PACKAGE_NAME = "com.beeasy.toppay"
internal const val APP_SMARTPAY_PACKAGE_NAME = "vn.com.paysmart"

internal const val APP_MOMO = "MOMO"
internal const val APP_ZALO_PAY = "ZALOPAY"
internal const val APP_WELLAREN = "WELLAREN"
internal const val APP_SHOPEEPAY = "AIRPAY"
internal const val APP_SMARTPAY = "SMARTPAY"

internal const val APP_ZALO_PAY_SCHEME = "zalopay://pay"

internal const val APP_WELLAREN_PACKAGE_NAME = "vn.wellaren"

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
     * Example: appCode AIRPAY gives com.beeasy.toppay, while a code outside the five listed ones
     * gives an empty string.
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
     * Only the ZALOPAY code overrides the scheme, with APP_ZALO_PAY_SCHEME; every other code
     * returns defaultSchema unchanged.
     */
    fun getAppSchema(defaultSchema: String): String {
        return when (appCode) {
            APP_ZALO_PAY -> APP_ZALO_PAY_SCHEME
            else -> defaultSchema
        }
    }

    /**
     * Reads must follow writeToParcel's order. A null string read back becomes empty, and any
     * non-zero int becomes true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appCode)
        parcel.writeString(appName)
        parcel.writeString(logo)
        parcel.writeInt(if (isSupportedDeepLink) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SupportedApp> {
        override fun createFromParcel(parcel: Parcel): SupportedApp {
            return SupportedApp(parcel)
        }

        override fun newArray(size: Int): Array<SupportedApp?> {
            return arrayOfNulls(size)
        }
    }
}
