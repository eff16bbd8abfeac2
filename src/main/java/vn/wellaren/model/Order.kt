/*
 * Carries an order's checksum, order info and cash amount, passing between Android components as a
 * Parcelable, while Gson serializes only the two annotated string fields.
 */
package vn.wellaren.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Order constructor(
    @Expose @SerializedName("CheckSum") val checksum: String? = null,
    @Expose @SerializedName("OrderInfo") val orderInfo: String? = null,
    val cashAmount: Double = 0.0
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Order> =
            object : Parcelable.Creator<Order> {
                override fun createFromParcel(parcel: Parcel): Order = Order(parcel)
                override fun newArray(size: Int): Array<Order?> = arrayOfNulls(size)
            }
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing either order would
     * misassign the two strings.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble()
    )

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(checksum)
        parcel.writeString(orderInfo)
        parcel.writeDouble(cashAmount)
    }
}
