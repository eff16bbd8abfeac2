/*
 * Describes a recurring renewal enrollment, made of a contract number, an amount, a start date and
 * an interval rule, for Gson JSON and for Parcel transfer. The nullable amount, value and enum are
 * each written behind a presence int, because Parcel has no null marker for doubles or ints. The
 * two strings are written directly. getType turns the rule into an int code.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Lớp thông tin ghi danh gia hạn định kỳ
 */
data class RecurringInfo(

    @Expose
    @SerializedName("ContractNo")
    val contractNo: String? = null,

    @Expose
    @SerializedName("Amount")
    val amount: Double? = null,

    @Expose
    @SerializedName("StartDate")
    val startDate: String? = null,

    /**
     * Kiểu tính ngày
     *
     * [RecurringType.INTERVAL_DAYS] - Cách nhau theo ngày
     *
     * [RecurringType.FIXED_DAY] - Cố định ngày
     */
    @Expose
    @SerializedName("RecurringType")
    val recurringType: RecurringType? = null,

    /**
     * Giá trị gia hạn theo kiểu [recurringType]
     */
    @Expose
    @SerializedName("RecurringValue")
    val recurringValue: Int? = null
) : Parcelable {

    /**
     * The order here must match writeToParcel: contractNo, then the amount flag and value,
     * startDate, the type flag and name, and the value flag and number. For example, a null amount
     * writes 0, so this reads 0 and skips readDouble.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() != 0) {
            parcel.readDouble()
        } else {
            null
        },
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // The enum travels by constant name; valueOf throws IllegalArgumentException for a
            // name that no constant has.
            RecurringType.valueOf(parcel.readString()!!)
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            parcel.readInt()
        } else {
            null
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contractNo)

        amount.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeDouble(it)
            } else {
                parcel.writeInt(0)
            }
        }

        parcel.writeString(startDate)

        recurringType.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeString(it.name)
            } else {
                parcel.writeInt(0)
            }
        }

        recurringValue.let {
            if (it != null) {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } else {
                parcel.writeInt(0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns 0 for INTERVAL_DAYS, 1 for FIXED_DAY and -1 when recurringType is null, matching
     * each constant's value field.
     */
    fun getType(): Int {
        return when (recurringType) {
            RecurringType.INTERVAL_DAYS -> {
                0
            }
            RecurringType.FIXED_DAY -> {
                1
            }
            else -> -1
        }
    }

    companion object CREATOR : Parcelable.Creator<RecurringInfo> {
        override fun createFromParcel(parcel: Parcel): RecurringInfo {
            return RecurringInfo(parcel)
        }

        override fun newArray(size: Int): Array<RecurringInfo?> {
            return arrayOfNulls(size)
        }
    }
}
