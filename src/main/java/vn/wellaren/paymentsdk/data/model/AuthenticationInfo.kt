/*
 * Authentication data that Gson maps to JSON names such as OTPCode and that can travel in a
 * Parcel. Every field is nullable. The parcel constructor and writeToParcel must keep the same
 * layout: four strings, two optional ints with presence flags, then the reference ID, or later
 * fields would be read from the wrong positions.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AuthenticationInfo(
    @SerializedName("BankResponseData")
    @Expose
    val bankResponseData: String?,
    @SerializedName("XmlVerifyData")
    @Expose
    val xmlVerifyData: String? = null,
    @SerializedName("CardHolderName")
    @Expose
    val cardHolderName: String? = null,
    @SerializedName("OTPCode")
    @Expose
    val otpCode: String? = null,
    @SerializedName("OriginAuthType")
    @Expose
    val originAuthType: Int? = null,
    @SerializedName("AppAuthType")
    @Expose
    val appAuthType: Int? = null,
    @SerializedName("AuthReferenceID")
    @Expose
    val authReferenceID: String? = null
) : Parcelable {

    /**
     * Kotlin evaluates these reads left to right. Each optional int is read as a flag and then the
     * value only when the flag is non-zero; for example, originAuthType = 2 is read from 1 then 2,
     * while null is read from a single 0.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bankResponseData)
        parcel.writeString(xmlVerifyData)
        parcel.writeString(cardHolderName)
        parcel.writeString(otpCode)
        // A Parcel has no null int, so each optional int is written as a 1 or 0 flag, and the
        // value follows only when it is present.
        parcel.writeInt(if (originAuthType != null) 1 else 0)
        originAuthType?.let { parcel.writeInt(it) }
        parcel.writeInt(if (appAuthType != null) 1 else 0)
        appAuthType?.let { parcel.writeInt(it) }
        parcel.writeString(authReferenceID)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AuthenticationInfo> {
        override fun createFromParcel(parcel: Parcel): AuthenticationInfo = AuthenticationInfo(parcel)

        override fun newArray(size: Int): Array<AuthenticationInfo?> = arrayOfNulls(size)
    }
}
