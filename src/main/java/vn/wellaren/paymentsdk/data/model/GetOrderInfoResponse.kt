/*
 * Holds an order's status, ID, cash amount and received amount as mapped by Gson, and carries them
 * across Android Parcels. Each nullable non-string field is written as an int flag, 1 or 0,
 * followed by its value only when the flag is 1. The Parcel constructor reads the fields back in
 * the same order, so writeToParcel and the constructor must change together.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetOrderInfoResponse(
    @Expose @SerializedName("Status")
    val orderStatus: OrderStatus? = null,
    @Expose @SerializedName("OrderID")
    val orderId: String? = null,
    @Expose @SerializedName("OrderCash")
    val orderCash: Double? = null,
    @Expose @SerializedName("ReceivedAmount")
    val receivedAmount: Double? = null
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them; a flag of 0 gives null and reads no
     * value, and the status is rebuilt with enumValueOf from its stored constant name.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let { enumValueOf<OrderStatus>(parcel.readString()!!) },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readDouble() }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        orderStatus?.let {
            parcel.writeInt(1)
            // Storing the name rather than the ordinal means reordering OrderStatus constants does
            // not change what is read back.
            parcel.writeString(orderStatus.name)
        } ?: run { parcel.writeInt(0) }
        parcel.writeString(orderId)
        orderCash?.let {
            parcel.writeInt(1)
            parcel.writeDouble(orderCash)
        } ?: run { parcel.writeInt(0) }
        receivedAmount?.let {
            parcel.writeInt(1)
            parcel.writeDouble(receivedAmount)
        } ?: run {  parcel.writeInt(0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetOrderInfoResponse> {
        override fun createFromParcel(parcel: Parcel): GetOrderInfoResponse {
            return GetOrderInfoResponse(parcel)
        }

        override fun newArray(size: Int): Array<GetOrderInfoResponse?> {
            return arrayOfNulls(size)
        }
    }
}
