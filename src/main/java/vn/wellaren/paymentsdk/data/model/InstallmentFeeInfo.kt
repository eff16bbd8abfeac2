/*
 * Holds a bank's installment fee data, mapped by Gson, and carries it across Android Parcels. Each
 * nullable number is written as an int presence flag, 1 or 0, followed by its value only when the
 * flag is 1. The formula is written as a plain string. The Parcel constructor reads the values
 * back in exactly the same order, so a field added, removed or reordered in one method must match
 * in the other.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only bankInstallmentPeriodAmount can be read outside the class; the other fee values are private
 * and are set only through Gson, the primary constructor or the Parcel constructor.
 */
data class InstallmentFeeInfo(
    @Expose @SerializedName("BankInstallmentPeriodAmount")
    val bankInstallmentPeriodAmount: Double? = null,
    @Expose @SerializedName("BankInstallmentPercentFee")
    private val bankInstallmentPercentFee: Double? = null,
    @Expose @SerializedName("BankInstallmentConstFee")
    private val bankInstallmentConstFee: Double? = null,
    @Expose @SerializedName("BankInstallmentMinFee")
    private val bankInstallmentMinFee: Double? = null,
    @Expose @SerializedName("BankInstallmentMaxFee")
    private val bankInstallmentMaxFee: Double? = null,
    @Expose @SerializedName("BankInstallmentFee")
    private val bankInstallmentFee: Double? = null,
    @Expose @SerializedName("InstallmentBankFeeFormular")
    private val installmentBankFeeFormula: String? = null,
    @Expose @SerializedName("InstallmentPeriod")
    private val installmentPeriod: Int? = null,
) : Parcelable {
    /**
     * The six Double entries follow writeToParcel's order; a flag of 0 gives null without
     * consuming a value, and a misordered read would take later bytes as the wrong field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        bankInstallmentPeriodAmount?.let {
            parcel.writeInt(1)
            parcel.writeDouble(bankInstallmentPeriodAmount)
        } ?: run { parcel.writeInt(0) }
        bankInstallmentPercentFee?.let {
            parcel.writeInt(1)
            parcel.writeDouble(bankInstallmentPercentFee)
        } ?: run { parcel.writeInt(0) }
        bankInstallmentConstFee?.let {
            parcel.writeInt(1)
            parcel.writeDouble(bankInstallmentConstFee)
        } ?: run { parcel.writeInt(0) }
        bankInstallmentMinFee?.let {
            parcel.writeInt(1)
            parcel.writeDouble(bankInstallmentMinFee)
        } ?: run { parcel.writeInt(0) }
        bankInstallmentMaxFee?.let {
            parcel.writeInt(1)
            parcel.writeDouble(bankInstallmentMaxFee)
        } ?: run { parcel.writeInt(0) }
        bankInstallmentFee?.let {
            parcel.writeInt(1)
            parcel.writeDouble(bankInstallmentFee)
        } ?: run { parcel.writeInt(0) }
        // This value has no flag because Parcel.writeString and readString carry null themselves.
        parcel.writeString(installmentBankFeeFormula)
        // The period is written as an Int, so the constructor's last entry must read it with
        // readInt and not readDouble.
        installmentPeriod?.let {
            parcel.writeInt(1)
            parcel.writeInt(installmentPeriod)
        } ?: run { parcel.writeInt(0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InstallmentFeeInfo> {
        override fun createFromParcel(parcel: Parcel): InstallmentFeeInfo {
            return InstallmentFeeInfo(parcel)
        }

        override fun newArray(size: Int): Array<InstallmentFeeInfo?> {
            return arrayOfNulls(size)
        }
    }
}
