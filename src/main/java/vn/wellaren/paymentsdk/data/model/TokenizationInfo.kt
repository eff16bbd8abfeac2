/*
 * Holds a payment's tokenization fields. Gson reads them from JSON under the capitalised key
 * names, and the class is passed between Android components as a Parcelable. The Parcel
 * constructor reads the five fields back in the order writeToParcel writes them, and CREATOR is
 * how the platform reaches that constructor. create builds an instance from named, all-optional
 * arguments.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TokenizationInfo(
    @Expose
    @SerializedName("AuthToken")
    val authToken: String? = null,
    @Expose
    @SerializedName("AuthTokenTemp")
    val authTokenTemp: String? = null,
    @Expose
    @SerializedName("PaymentTokenID")
    val paymentTokenId: String? = null,
    @Expose
    @SerializedName("UserID")
    val userId: String? = null,
    @Expose
    @SerializedName("Type")
    val tokenType: TokenType? = null
) : Parcelable {

    /**
     * Reads must match the order in writeToParcel exactly. The token type travels as its enum
     * name, so a null name gives a null type, and a name with no matching constant makes valueOf
     * throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()?.let { TokenType.valueOf(it) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authToken)
        parcel.writeString(authTokenTemp)
        parcel.writeString(paymentTokenId)
        parcel.writeString(userId)
        parcel.writeString(tokenType?.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TokenizationInfo> = object : Parcelable.Creator<TokenizationInfo> {
            override fun createFromParcel(parcel: Parcel): TokenizationInfo {
                return TokenizationInfo(parcel)
            }

            override fun newArray(size: Int): Array<TokenizationInfo?> {
                return arrayOfNulls(size)
            }
        }

        fun create(
            authToken: String? = null,
            authTokenTemp: String? = null,
            paymentTokenId: String? = null,
            userId: String? = null,
            tokenType: TokenType? = null
        ): TokenizationInfo {
            return TokenizationInfo(
                authToken,
                authTokenTemp,
                paymentTokenId,
                userId,
                tokenType = tokenType
            )
        }
    }
}
