/*
 * Describes card payment settings read from JSON by Gson and passed between components as a
 * Parcelable. The parcel constructor mirrors the order of writeToParcel. bankType is nullable, so
 * it is preceded by a presence flag. type is stored by its enum name and rebuilt with valueOf, and
 * isInternal turns it into a boolean.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Payment card information parameters
 */
data class CardSetting(
    @Expose
    @SerializedName("AuthMethod")
    /**
     * Authorization methods
     */
    val authMethod: List<String>? = null,

    @Expose
    @SerializedName("BankSettings")
    val bankSettings: Int = Int.MIN_VALUE,

    @Expose
    @SerializedName("RequiredBankSettings")
    val requiredBankSettings: Int = Int.MIN_VALUE,

    @Expose
    @SerializedName("BankType")
    val bankType: Int? = null,

    @Expose
    @SerializedName("CardNumberLength")
    /**
     * Number card length
     */
    val cardNumberLength: String? = null,

    @Expose
    @SerializedName("IdentificationNumber")
    /**
     * Identification number
     */
    val identificationNumber: String? = null,

    @Expose
    @SerializedName("CardCode")
    /**
     * Card Code
     */
    val cardCode: String? = null,

    @Expose
    @SerializedName("BanNumber")
    /**
     * Ban number
     */
    val banNumber: String? = null,

    @Expose
    @SerializedName("Type")
    val type: FlowType = FlowType.EXTERNAL
) : Parcelable {
    /**
     * createStringArrayList gives null when a null list was written. type is non-null and always
     * written, so !! holds for parcels from writeToParcel. valueOf throws IllegalArgumentException
     * if the name matches no FlowType constant.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        FlowType.valueOf(parcel.readString()!!)
    )

    /**
     * The when is an exhaustive expression over INTERNAL and EXTERNAL, so adding a FlowType
     * constant fails to compile here until it is handled.
     */
    val isInternal: Boolean get() {
        return when (type) {
            FlowType.INTERNAL -> true
            FlowType.EXTERNAL -> false
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(authMethod)
        parcel.writeInt(bankSettings)
        parcel.writeInt(requiredBankSettings)
        // A flag of 0 means the constructor skips the value read and yields null.
        if (bankType != null) {
            parcel.writeInt(1)
            parcel.writeInt(bankType)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(cardNumberLength)
        parcel.writeString(identificationNumber)
        parcel.writeString(cardCode)
        parcel.writeString(banNumber)
        // Writes the constant's name, so renaming a constant changes what valueOf must match on
        // reading.
        parcel.writeString(type.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardSetting> {
        override fun createFromParcel(parcel: Parcel): CardSetting {
            return CardSetting(parcel)
        }

        override fun newArray(size: Int): Array<CardSetting?> {
            return arrayOfNulls(size)
        }
    }

}
