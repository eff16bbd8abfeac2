/*
 * A bank entry that Gson builds from JSON through the serialized names, carrying its cards,
 * installment amount limits, period list and payment flow type. It also converts itself to and
 * from an Android Parcel by hand. writeToParcel and CREATOR.createFromParcel must write and read
 * the fields in exactly the same order. Each nullable scalar or enum is preceded by an int flag, 1
 * when present and 0 when absent.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A bank with its card settings and installment rules
 */
data class Bank(
    /**
     * Bank code
     */
    @Expose
    @SerializedName("BankCode")
    val bankCode: String = "",

    /**
     * Bank ID
     */
    @Expose
    @SerializedName("BankID")
    val bankId: Long? = null,

    /**
     * Bank name
     */
    @Expose
    @SerializedName("BankName")
    val bankName: String = "",

    /**
     * List of card settings
     */
    @Expose
    @SerializedName("Cards")
    val cardSettings: List<CardSetting> = emptyList(),

    /**
     * Bank logo URL
     */
    @Expose
    @SerializedName("LogoUrl")
    val logoUrl: String = "",

    /**
     * Min amount for installment
     */
    @Expose
    @SerializedName("MinAmount")
    val minAmount: Double? = null,

    /**
     * Max amount for installment
     */
    @Expose
    @SerializedName("MaxAmount")
    val maxAmount: Double? = null,

    /**
     * Bank's installment periods, comma separated
     */
    @Expose
    @SerializedName("Periods")
    private val periods: String? = "",

    /**
     * Bank's installment config
     */
    @Expose
    @SerializedName("InstallmentConfig")
    val installmentConfig: String? = null,

    /**
     * Minimum valid months for installment
     */
    @Expose
    @SerializedName("MinValidMonths")
    val minValidMonths: String? = null,

    /**
     * Installment period validation type
     */
    @Expose
    @SerializedName("ValidationType")
    val validationType: InstallmentValidationType? = null,
    @Expose
    @SerializedName("IsSupportToken")
    val isSupportToken: Boolean = false,

    /**
     * Payment flow type of the bank
     */
    @Expose
    @SerializedName("Type")
    val type: FlowType = FlowType.EXTERNAL,

    /**
     * Not part of the JSON payload
     */
    val validMinAmountInstallment: Boolean = true,
    val validMaxAmountInstallment: Boolean = true
) : Parcelable {

    /**
     * The when has no else branch, so adding a FlowType constant stops this from compiling until
     * the new case is mapped here.
     */
    val isInternal: Boolean get() {
        return when (type) {
            FlowType.EXTERNAL -> false
            FlowType.INTERNAL -> true
        }
    }

    /**
     * A null periods value becomes "" and then [""], a one-element list holding an empty string.
     * Trim only strips the ends of the whole string, so "3,6,12" gives ["3","6","12"] but " 3, 6 "
     * gives ["3"," 6"].
     */
    fun getPeriods(): List<String> {
        return this.periods.orEmpty().trim().split(",")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bankCode)
        // The flag int lets the reader tell a null bankId apart from a stored value, since
        // writeLong alone cannot carry null.
        if (bankId != null) {
            parcel.writeInt(1)
            parcel.writeLong(bankId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(bankName)
        // The count goes before the items so createFromParcel knows how many CardSetting entries
        // to read back in the same order.
        parcel.writeInt(cardSettings.size)
        cardSettings.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(logoUrl)
        if (minAmount != null) {
            parcel.writeInt(1)
            parcel.writeDouble(minAmount)
        } else {
            parcel.writeInt(0)
        }
        if (maxAmount != null) {
            parcel.writeInt(1)
            parcel.writeDouble(maxAmount)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(periods)
        parcel.writeString(installmentConfig)
        parcel.writeString(minValidMonths)
        // The enum is written by name, and createFromParcel turns it back with valueOf, so the
        // name must match an existing constant or valueOf throws.
        if(validationType != null) {
            parcel.writeInt(1)
            parcel.writeString(validationType.name)
        }else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (isSupportToken) 1 else 0)
        parcel.writeString(type.name)
        parcel.writeInt(if(validMinAmountInstallment) 1 else 0)
        parcel.writeInt(if(validMaxAmountInstallment) 1 else 0)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it the static CREATOR field that Android's Parcel looks
     * up to rebuild Bank objects.
     */
    companion object CREATOR : Parcelable.Creator<Bank> {
        override fun createFromParcel(parcel: Parcel): Bank {
            // Kotlin evaluates named arguments in the order they are written. The reads therefore
            // follow the write order of writeToParcel, and reordering these lines would
            // desynchronize the parcel.
            return Bank(
                bankCode = parcel.readString()!!,
                bankId = if (parcel.readInt() != 0) parcel.readLong() else null,
                bankName = parcel.readString()!!,
                cardSettings = (0 until parcel.readInt()).map {
                    // This must consume exactly the bytes that CardSetting.writeToParcel produced
                    // for each entry, or every field read after the list is shifted.
                    CardSetting.createFromParcel(parcel)
                },
                logoUrl = parcel.readString()!!,
                minAmount = if (parcel.readInt() != 0) parcel.readDouble() else null,
                maxAmount = if (parcel.readInt() != 0) parcel.readDouble() else null,
                periods = parcel.readString(),
                installmentConfig = parcel.readString(),
                minValidMonths = parcel.readString(),
                validationType = if (parcel.readInt() != 0) InstallmentValidationType.valueOf(parcel.readString()!!) else null,
                isSupportToken = parcel.readInt() != 0,
                type = FlowType.valueOf(parcel.readString()!!),
                validMinAmountInstallment = parcel.readInt() != 0,
                validMaxAmountInstallment = parcel.readInt() != 0
            )
        }

        /**
         * The array comes back empty, with every slot null until Parcel fills it.
         */
        override fun newArray(size: Int): Array<Bank?> {
            return arrayOfNulls(size)
        }
    }
}
