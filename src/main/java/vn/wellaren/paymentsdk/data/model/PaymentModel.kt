/*
 * Holds the payment configuration that Gson fills from the JSON keys Methods,
 * IsSupportTokenization and OffCopyright, and lets it pass through an Android Parcel.
 * writeToParcel and CREATOR.createFromParcel must mirror each other field by field in the same
 * order, so any change to one side needs the same change on the other.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PaymentModel (

    @SerializedName("Methods")
    @Expose
    val supportMethods: List<SupportMethod>? = null,

    @SerializedName("IsSupportTokenization")
    @Expose
    val isSupportTokenization: Boolean? = null,

    @SerializedName("OffCopyright")
    @Expose
    val shouldDisableCopyright: Boolean? = null

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        supportMethods?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            // Each element is written with flags 0 and read back through SupportMethod.CREATOR, so
            // the count goes before the items and the list keeps its order.
            it.forEach { method -> method.writeToParcel(parcel, 0) }
        } ?: run {
            parcel.writeInt(0)
        }

        isSupportTokenization?.let {
            parcel.writeInt(1)
            // A Boolean takes two ints: true is 1,1, false is 1,0, and null is a single 0.
            parcel.writeInt(if (it) 1 else 0)
        } ?: run {
            parcel.writeInt(0)
        }

        shouldDisableCopyright?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentModel> {
        override fun createFromParcel(parcel: Parcel): PaymentModel {
            // Each nullable value is preceded by a presence flag
            val supportMethods = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<SupportMethod>(size)
                repeat(size) { list.add(SupportMethod.CREATOR.createFromParcel(parcel)) }
                list
            } else null
            val isSupportTokenization = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            val shouldDisableCopyright = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            return PaymentModel(supportMethods, isSupportTokenization, shouldDisableCopyright)
        }

        override fun newArray(size: Int): Array<PaymentModel?> {
            return arrayOfNulls(size)
        }
    }
}
