/*
 * Wraps a response code, an optional ResponseData and a message, and parcels them with the data
 * nested inside.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

data class ResponseObject(
        @Expose val code: Int = -1,
        @Expose val data: ResponseData? = null,
        @Expose val message: String? = null
) : Parcelable {

    override fun toString(): String {
        return "ResponseObject{" +
                "code=" + code +
                ", data=" + data +
                ", message='" + message + '\'' +
                '}'
    }

    /**
     * A 1 or 0 flag comes before the nested data so the reader can tell whether ResponseData's
     * fields follow. Without it, a null data could not be told apart from the next field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        data?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ResponseObject> {
        override fun createFromParcel(parcel: Parcel): ResponseObject {
            return ResponseObject(
                    parcel.readInt(),
                    parcel.readInt().let { if (it != 0) ResponseData.CREATOR.createFromParcel(parcel) else null },
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<ResponseObject?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResponseObject> = Creator()
    }
}
