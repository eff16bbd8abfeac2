/*
 * Parcelable holder of an app's code, name and logo URL. writeToParcel writes the three strings in
 * a fixed order, and the parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable

data class AppWrapper(
    val appCode: String = "",
    val appName: String = "",
    val logoUrl: String = ""
) : Parcelable {

    /**
     * Kotlin evaluates these reads left to right, matching the write order; the non-null
     * assertions would throw on a null string, which writeToParcel does not write because all
     * three properties are non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appCode)
        parcel.writeString(appName)
        parcel.writeString(logoUrl)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AppWrapper> {
        override fun createFromParcel(parcel: Parcel): AppWrapper = AppWrapper(parcel)

        override fun newArray(size: Int): Array<AppWrapper?> = arrayOfNulls(size)
    }
}
