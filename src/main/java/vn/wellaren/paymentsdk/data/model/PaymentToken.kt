/*
 * Describes a saved payment token that Gson fills from JSON and that Android can pass between
 * components as a Parcelable. The parcel constructor and writeToParcel must stay in step:
 * writeToParcel writes the ten fields in declaration order, and the constructor reads them back in
 * that same order. Adding or moving a field therefore means changing both. bank and isInternal
 * lack @Expose, so a Gson set to keep only exposed fields skips them.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PaymentToken(
    @SerializedName("BankCode")
    @Expose
    val bankCode: String? = null,
    @SerializedName("BankHolder")
    @Expose
    val bankHolder: String? = null,
    @SerializedName("BankNumber")
    @Expose
    val bankNumber: String? = null,
    @SerializedName("PaymentTokenID")
    @Expose
    val paymentTokenId: String? = null,
    @SerializedName("RequireCVV")
    @Expose
    val requireCvv: Boolean = false,
    @SerializedName("Status")
    @Expose
    val status: Int? = null,
    @SerializedName("Type")
    @Expose
    val tokenType: TokenType? = null,
    @SerializedName("LogoUrl")
    @Expose
    val logoUrl: String = "",
    val bank: Bank? = null,
    val isInternal: Boolean = false
) : Parcelable {

    // Card type follows the declaration order of TokenType; -1 when unknown
    val cardType: Int
        get() = when (tokenType?.ordinal) {
            0 -> 0
            1 -> 1
            else -> -1
        }

    /**
     * Fields are read back in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readString()?.let { TokenType.valueOf(it) },
        parcel.readString() ?: "",
        parcel.readParcelable(Bank::class.java.classLoader),
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bankCode)
        parcel.writeString(bankHolder)
        parcel.writeString(bankNumber)
        parcel.writeString(paymentTokenId)
        // Booleans go into the parcel as 1 or 0 and are read back by comparing with 0.
        parcel.writeInt(if (requireCvv) 1 else 0)
        // status is nullable, so writeValue records null apart from an Int, and the constructor
        // casts readValue back to Int?. A plain writeInt could not carry null.
        parcel.writeValue(status)
        // The enum travels by name, and null stays null. The constructor calls TokenType.valueOf,
        // which throws if a written name is no longer a TokenType constant.
        parcel.writeString(tokenType?.name)
        parcel.writeString(logoUrl)
        // bank is nested through its own Parcelable and read back with Bank's class loader.
        parcel.writeParcelable(bank, flags)
        parcel.writeInt(if (isInternal) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the static CREATOR field to rebuild a PaymentToken from a parcel. newArray
     * returns an all-null array of the given size.
     */
    companion object CREATOR : Parcelable.Creator<PaymentToken> {
        override fun createFromParcel(parcel: Parcel): PaymentToken {
            return PaymentToken(parcel)
        }

        override fun newArray(size: Int): Array<PaymentToken?> {
            return arrayOfNulls(size)
        }
    }
}
