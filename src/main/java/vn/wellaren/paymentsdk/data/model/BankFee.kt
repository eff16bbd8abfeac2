/*
 * Holds one bank's fee data, read from JSON by Gson through the serialized names, and lets it be
 * passed between Android components as a Parcelable. The parcel constructor reads the fields in
 * exactly the order writeToParcel writes them. Each nullable nested value is preceded by an int
 * flag, 1 for present and 0 for null. getFeeInfo copies part of the fields into a FeeInfo.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BankFee(
    @Expose
    @SerializedName("BankCode")
    val bankCode: String = "",
    @Expose
    @SerializedName("BankFee")
    val bankFee: Double = 0.0,
    @Expose
    @SerializedName("BankName")
    val bankName: String = "",
    @Expose
    @SerializedName("FeeTotal")
    val feeTotal: Double = 0.0,
    @Expose
    @SerializedName("FeeTotalFormular")
    val feeTotalFormula: String = "",
    @Expose
    @SerializedName("PartnerFeeFormular")
    val partnerFeeFormula: String = "",
    @Expose
    @SerializedName("InstallmentFeeInfo")
    val installmentFeeInfo: InstallmentFeeInfo? = null,
    @Expose
    @SerializedName("OnUsBankCode")
    val onUsBankCode: String,
    @Expose
    @SerializedName("FeeInfoEx")
    val feeInfoEx: Map<String, String>? = null
): Parcelable {
    /**
     * Any change in order must match writeToParcel. A string field read back as null throws
     * through !!. For the map, the flag is read, then the count, then that many key and value
     * pairs: flag 1 with count 2 gives two entries. A null key or value comes back as the text
     * "null" through toString().
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt().takeIf { it != 0 }?.let { InstallmentFeeInfo.CREATOR.createFromParcel(parcel) },
        parcel.readString()!!,
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt().run {
            mutableMapOf<String, String>().also {
                repeat(this) { _ ->
                    it[parcel.readString().toString()] = parcel.readString().toString()
                }
            }
        } }
    )

    /**
     * Passes feeTotal, bankFee, partnerFeeFormula, installmentFeeInfo, onUsBankCode and feeInfoEx
     * positionally and leaves out bankCode, bankName and feeTotalFormula.
     */
    fun getFeeInfo(): FeeInfo {
        return FeeInfo(
            feeTotal,
            bankFee,
            partnerFeeFormula,
            installmentFeeInfo,
            onUsBankCode,
            feeInfoEx
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bankCode)
        parcel.writeDouble(bankFee)
        parcel.writeString(bankName)
        parcel.writeDouble(feeTotal)
        parcel.writeString(feeTotalFormula)
        parcel.writeString(partnerFeeFormula)
        // The flag tells the constructor whether to call InstallmentFeeInfo.CREATOR or pass null.
        if (installmentFeeInfo != null) {
            parcel.writeInt(1)
            installmentFeeInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(onUsBankCode)
        // Writes the flag, the size, then the pairs in map iteration order, which is the layout
        // the constructor expects.
        if (feeInfoEx != null) {
            parcel.writeInt(1)
            parcel.writeInt(feeInfoEx.size)
            feeInfoEx.forEach {
                parcel.writeString(it.key)
                parcel.writeString(it.value)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that it is exposed as the static CREATOR field Android
     * uses to rebuild parcelled objects.
     */
    companion object CREATOR : Parcelable.Creator<BankFee> {
        override fun createFromParcel(parcel: Parcel): BankFee {
            return BankFee(parcel)
        }

        override fun newArray(size: Int): Array<BankFee?> {
            return arrayOfNulls(size)
        }
    }
}
