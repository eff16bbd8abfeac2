/*
 * Holds one QR payment option that Gson fills from JSON keys such as "OrderNo" and "AppSupports",
 * and passes it between Android components as a Parcelable. The Parcel constructor reads fields in
 * the same order that writeToParcel writes them: six nullable strings, then a presence flag and,
 * when the flag is set, a count followed by each SupportedApp's own record. Reordering one side
 * without the other shifts every later read and corrupts the object.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SupportedQR(
    @SerializedName("OrderNo")
    @Expose
    val orderNo: String? = null,
    @SerializedName("Image")
    @Expose
    val image: String? = null,
    @SerializedName("Link")
    @Expose
    val link: String? = null,
    @SerializedName("Data")
    @Expose
    val data: String? = null,
    @SerializedName("ProviderName")
    @Expose
    val providerName: String? = null,
    @SerializedName("ProviderCode")
    @Expose
    val providerCode: String? = null,
    @SerializedName("AppSupports")
    @Expose
    val supportedApps: List<SupportedApp>? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) {
            null
        } else {
            val size = parcel.readInt()
            val apps = ArrayList<SupportedApp>(size)
            repeat(size) {
                apps.add(SupportedApp.CREATOR.createFromParcel(parcel))
            }
            apps
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderNo)
        parcel.writeString(image)
        parcel.writeString(link)
        parcel.writeString(data)
        parcel.writeString(providerName)
        parcel.writeString(providerCode)
        // The 0/1 flag lets a null list come back as null rather than as an empty list; for
        // example, two apps are written as 1, 2, then two app records.
        if (supportedApps == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(supportedApps.size)
            for (app in supportedApps) {
                app.writeToParcel(parcel, 0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SupportedQR> = object : Parcelable.Creator<SupportedQR> {
            override fun createFromParcel(parcel: Parcel): SupportedQR {
                return SupportedQR(parcel)
            }

            override fun newArray(size: Int): Array<SupportedQR?> {
                return arrayOfNulls(size)
            }
        }
    }
}
