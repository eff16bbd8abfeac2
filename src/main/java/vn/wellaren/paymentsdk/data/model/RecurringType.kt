/*
 * Lists the two ways a recurring renewal counts its dates. Gson maps each constant to the JSON
 * strings "0" and "1", and a constant is parceled by its name.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class RecurringType(val value: Int) : Parcelable {

    /**
     * Cách nhau theo ngày
     */
    @SerializedName("0")
    INTERVAL_DAYS(0),

    /**
     * Cố định ngày
     */
    @SerializedName("1")
    FIXED_DAY(1);

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the name that writeToParcel wrote; a missing string fails the !! check.
     */
    companion object CREATOR : Parcelable.Creator<RecurringType> {
        override fun createFromParcel(parcel: Parcel): RecurringType {
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<RecurringType?> {
            return arrayOfNulls(size)
        }
    }
}
