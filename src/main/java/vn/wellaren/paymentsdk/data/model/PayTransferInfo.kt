/*
 * Holds bank transfer details (bank, account, branch, amount limits and a PayTransferType) that
 * Gson fills from JSON and that travel as a Parcelable. writeToParcel and CREATOR must agree on
 * order: six strings first, then each nullable value behind an int flag.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PayTransferInfo(
    @Expose
    @SerializedName("BankCode") val bankCode: String? = null,
    @Expose
    @SerializedName("BankName") val bankName: String? = null,
    @Expose
    @SerializedName("BankLogo") val bankLogo: String? = null,
    @Expose
    @SerializedName("AccountNo") val accountNo: String? = null,
    @Expose
    @SerializedName("AccountOwner") val accountOwner: String? = null,
    @Expose
    @SerializedName("Branch") val branch: String? = null,
    @Expose
    @SerializedName("MinAmount") val minAmount: Long? = null,
    @Expose
    @SerializedName("MaxAmount") val maxAmount: Long? = null,
    @Expose
    @SerializedName("Type") val type: PayTransferType? = PayTransferType.UNKNOWN
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(bankCode)
        dest.writeString(bankName)
        dest.writeString(bankLogo)
        dest.writeString(accountNo)
        dest.writeString(accountOwner)
        dest.writeString(branch)
        // writeLong cannot encode null, so each nullable value is preceded by a presence flag: 1
        // then the value, or 0 alone. For example, a minAmount of 50000 writes 1 then 50000, while
        // a null minAmount writes only 0.
        dest.apply {
            minAmount?.let {
                writeInt(1)
                writeLong(it)
            } ?: writeInt(0)
            maxAmount?.let {
                writeInt(1)
                writeLong(it)
            } ?: writeInt(0)
            // The type is written by its constant name. A null type writes flag 0 and reads back
            // as null, not as the constructor default UNKNOWN.
            type?.let {
                writeInt(1)
                writeString(it.name)
            } ?: writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PayTransferInfo> = object : Parcelable.Creator<PayTransferInfo> {
            override fun createFromParcel(source: Parcel): PayTransferInfo {
                // Reads must follow the exact write order, because swapping any two reads shifts
                // every later read onto the wrong values.
                return PayTransferInfo(bankCode = source.readString(),
                    bankName = source.readString(),
                    bankLogo = source.readString(),
                    accountNo = source.readString(),
                    accountOwner = source.readString(),
                    branch = source.readString(),
                    minAmount = if (source.readInt() != 0) source.readLong() else null,
                    maxAmount = if (source.readInt() != 0) source.readLong() else null,
                    type = if (source.readInt() != 0) PayTransferType.valueOf(source.readString()!!) else null
                )
            }


            override fun newArray(size: Int): Array<PayTransferInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
