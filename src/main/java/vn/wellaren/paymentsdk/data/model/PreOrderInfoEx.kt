/*
 * Carries optional extra pre-order data, namely recurring enrollment details and PayTransfer
 * details, using Gson field names for JSON and Parcelable for passing between components. Each
 * nested object is written as a presence int followed by its own parcel data, recurring first and
 * PayTransfer second. The Parcel constructor reads them back in that same order.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Class thông tin thêm khi tạo pre-order
 */
data class PreOrderInfoEx(
    /**
     * Thông tin ghi danh gia hạn định kỳ
     */
    @Expose
    @SerializedName("RecurringInfo")
    val recurringInfo: RecurringInfo? = null,

    /**
     * Thông tin phương thức thanh toán PayTransfer
     */
    @Expose
    @SerializedName("PayTransferInfo")
    val payTransferInfo: PayTransferInfo? = null

) : Parcelable {

    /**
     * Both values are optional: a 0 flag leaves the field null without reading further, so a
     * parcel holding two 0 ints rebuilds an empty instance.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            RecurringInfo.CREATOR.createFromParcel(parcel)
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            PayTransferInfo.CREATOR.createFromParcel(parcel)
        } else {
            null
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        recurringInfo.let {
            if (it != null) {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }
        payTransferInfo.let {
            if (it != null) {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when it unparcels the object.
     */
    companion object CREATOR : Parcelable.Creator<PreOrderInfoEx> {
        override fun createFromParcel(parcel: Parcel): PreOrderInfoEx {
            return PreOrderInfoEx(parcel)
        }

        override fun newArray(size: Int): Array<PreOrderInfoEx?> {
            return arrayOfNulls(size)
        }
    }

}
