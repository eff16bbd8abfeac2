/*
 * Describes a saved payment token for display, and parcels it as four non-null strings in
 * declaration order.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable

data class TokenWrapper(
    val bankCode: String = "",
    val bankNumber: String = "",
    val paymentTokenId: String = "",
    val logoUrl: String = ""
) :
    Parcelable {
    override fun toString(): String {
        // An empty paymentTokenId marks the "no token" choice, shown as "None". Otherwise bankCode
        // "ABC" and bankNumber "1234" give "ABC - 1234".
        if (paymentTokenId.isEmpty()) return "None"
        return "$bankCode - $bankNumber"
    }

    /**
     * The !! reads rely on writeToParcel only ever writing non-null strings, which holds because
     * all four properties are non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bankCode)
        parcel.writeString(bankNumber)
        parcel.writeString(paymentTokenId)
        parcel.writeString(logoUrl)
    }

    /**
     * A companion object named CREATOR is exposed as the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<TokenWrapper> {
        override fun createFromParcel(parcel: Parcel): TokenWrapper {
            return TokenWrapper(parcel)
        }

        override fun newArray(size: Int): Array<TokenWrapper?> {
            return arrayOfNulls(size)
        }
    }
}
