/*
 * Lists the saved-token kinds. Gson maps the JSON strings "1" and "2" to the constants, and
 * parceling writes the constant's name so that createFromParcel can rebuild it with valueOf.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

enum class TokenType(val value: Int, private val stringResId: Int) : Parcelable {
    @SerializedName("1")
    DOMESTIC_CARD(1, 1),

    @SerializedName("2")
    CREDIT_CARD(2, 2);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writing the name rather than the ordinal keeps parcels independent of declaration order.
        // valueOf throws on an unknown name.
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TokenType> = object : Parcelable.Creator<TokenType> {
            override fun createFromParcel(parcel: Parcel): TokenType {
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<TokenType?> {
                return arrayOfNulls(size)
            }

        }
    }
}
