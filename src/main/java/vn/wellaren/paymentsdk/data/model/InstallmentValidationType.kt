/*
 * Enumerates installment validation rules, each with an integer value, and lets them pass between
 * Android components as Parcelables by writing the constant's name.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

enum class InstallmentValidationType(val value: Int) : Parcelable {
    /**
     * Gson maps each constant to its quoted string, which here equals its value, instead of to the
     * constant name.
     */
    @SerializedName("0")
    GENERAL(0),
    @SerializedName("1")
    GREATER_THAN_N_MONTHS(1),
    @SerializedName("2")
    GREATER_THAN_OR_EQUAL_INSTALLMENT_MONTHS(2),
    @SerializedName("3")
    GREATER_THAN_INSTALLMENT_MONTHS(3);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InstallmentValidationType> = object : Parcelable.Creator<InstallmentValidationType> {
            override fun createFromParcel(source: Parcel): InstallmentValidationType {
                // Matches the name written by writeToParcel; valueOf throws if no constant has
                // that name.
                return valueOf(source.readString()!!)
            }

            override fun newArray(size: Int): Array<InstallmentValidationType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
