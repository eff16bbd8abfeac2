/*
 * Enumerates transfer kinds, parceled by constant name and read back with valueOf, so the names
 * must match between writer and reader.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

enum class PayTransferType : Parcelable {
    /**
     * Gson maps JSON "-1", "0" and "1" to these constants. UNKNOWN is also the default type in
     * PayTransferInfo.
     */
    @Expose
    @SerializedName("-1")
    UNKNOWN,
    @Expose
    @SerializedName("0")
    PAY_TRANSFER,
    @Expose
    @SerializedName("1")
    QR_CODE;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PayTransferType> = object : Parcelable.Creator<PayTransferType> {
            override fun createFromParcel(source: Parcel): PayTransferType {
                return valueOf(source.readString()!!)
            }

            override fun newArray(size: Int): Array<PayTransferType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
