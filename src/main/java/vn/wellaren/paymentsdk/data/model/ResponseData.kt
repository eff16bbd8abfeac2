/*
 * Holds the payment result fields returned to the SDK caller and passes them between Android
 * components as a Parcelable. writeToParcel flattens the fields in one fixed order, and the nested
 * Creator reads them back in that same order. Each token wrapper is handed to TokenWrapper's own
 * parceling code. The companion exposes that Creator as the static CREATOR and adds a create
 * factory that fills every field except paidAmount.
 */
package vn.wellaren.paymentsdk.data.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import java.util.Date

data class ResponseData(
        @Expose val authToken: String? = null,
        @Expose val checksum: String? = null,
        @Expose val customerEmail: String? = null,
        @Expose val orderId: String? = null,
        @Expose val orderXML: String? = null,
        @Expose val paymentCode: String? = null,
        @Expose val paymentFee: Double = 0.0,
        @Expose val totalAmount: Double = 0.0,
        @Expose val paymentExpired: Date? = null,
        @Expose val bank: Pair<String, Bitmap>? = null,
        @Expose val paymentMethod: String = "",
        @Expose val tokenWrappers: List<TokenWrapper> = mutableListOf(),
        @Expose val paidAmount: Double = 0.0
) : Parcelable {

    /**
     * Prints only the bank's name, not its Bitmap, and leaves out tokenWrappers.
     */
    override fun toString(): String {
        return "ResponseData{" +
                "authToken='" + authToken + '\'' +
                ", checksum='" + checksum + '\'' +
                ", customerEmail='" + customerEmail + '\'' +
                ", orderId='" + orderId + '\'' +
                ", orderXML='" + orderXML + '\'' +
                ", paymentCode='" + paymentCode + '\'' +
                ", paymentFee=" + paymentFee +
                ", totalAmount=" + totalAmount +
                ", paymentExpired=" + paymentExpired +
                ", bank=" + bank?.first +
                ", paymentMethod=" + paymentMethod +
                ", paidAmount=" + paidAmount +
                '}'
    }

    /**
     * The write order here must match the read order in Creator.createFromParcel exactly. Adding,
     * removing or reordering a field in only one of them shifts every later read onto the wrong
     * value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authToken)
        parcel.writeString(checksum)
        parcel.writeString(customerEmail)
        parcel.writeString(orderId)
        parcel.writeString(orderXML)
        parcel.writeString(paymentCode)
        parcel.writeDouble(paymentFee)
        parcel.writeDouble(totalAmount)
        // The Date goes through Java serialization; the bank is written as its name and its Bitmap,
        // which is Parcelable but not Serializable. A null is written and read back as null
        // without a flag.
        parcel.writeSerializable(paymentExpired)
        parcel.writeString(bank?.first)
        parcel.writeParcelable(bank?.second, flags)
        parcel.writeString(paymentMethod)
        // The count goes first so the reader knows how many wrappers follow. With two wrappers
        // this writes 2, then each wrapper's fields, and the reader repeats twice.
        parcel.writeInt(tokenWrappers.size)
        tokenWrappers.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeDouble(paidAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ResponseData> {
        override fun createFromParcel(parcel: Parcel): ResponseData {
            // The bank name is always read before the Bitmap to keep the stream aligned, but a
            // Pair is built only when the Bitmap is non-null, and the name must then be non-null
            // as well. paymentMethod is never written as null because the property is non-null,
            // which is what its readString()!! relies on.
            return ResponseData(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readSerializable() as Date?,
                    parcel.readString().let { name ->
                        parcel.readParcelable<Bitmap>(Bitmap::class.java.classLoader)?.let { Pair(name!!, it) }
                    },
                    parcel.readString()!!,
                    ArrayList<TokenWrapper>().apply {
                        val size = parcel.readInt()
                        // Reads exactly as many wrappers as the prefixed count, and each one
                        // consumes its own fields from the shared parcel position.
                        repeat(size) {
                            add(TokenWrapper.CREATOR.createFromParcel(parcel))
                        }
                    },
                    parcel.readDouble())
        }

        override fun newArray(size: Int): Array<ResponseData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResponseData> = Creator()

        /**
         * paidAmount is not a parameter, so objects built here always carry 0.0 for it.
         */
        fun create(
                authToken: String? = null,
                checksum: String? = null,
                customerEmail: String? = null,
                orderId: String? = null,
                orderXML: String? = null,
                paymentCode: String? = null,
                paymentFee: Double = 0.0,
                totalAmount: Double = 0.0,
                paymentExpired: Date? = null,
                bank: Pair<String, Bitmap>? = null,
                paymentMethod: String = "",
                tokenWrappers: List<TokenWrapper> = mutableListOf()
        ): ResponseData {
            return ResponseData(
                    authToken, checksum, customerEmail, orderId, orderXML, paymentCode, paymentFee, totalAmount, paymentExpired, bank, paymentMethod, tokenWrappers
            )
        }
    }
}
