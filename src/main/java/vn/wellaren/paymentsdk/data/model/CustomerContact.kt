/*
 * Holds a customer's email and phone along with masked copies for display. Gson sends only the raw
 * email and phone, because only those two are marked Expose, while all four fields travel through
 * Parcel. The Builder works out both masks when build is called, so contacts made with it carry
 * matching masks. Direct construction leaves the masks empty.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.payment.util.CardValidator
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CustomerContact(
    @Expose @SerializedName("Email") val email: String = "",
    @Expose @SerializedName("Phone") val phone: String = "",
    val maskedEmail: String = "",
    val maskedPhone: String = ""
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in constructor order. createFromParcel reads them back in that same
     * order, so changing either side alone breaks unparcelling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(maskedEmail)
        parcel.writeString(maskedPhone)
    }

    companion object CREATOR : Parcelable.Creator<CustomerContact> {
        /**
         * The non-null assertions hold because every field is a non-null String, so writeToParcel
         * never writes null.
         */
        override fun createFromParcel(parcel: Parcel): CustomerContact {
            return CustomerContact(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CustomerContact?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each setter returns a new copy, so a chain of calls never changes an earlier Builder.
     */
    data class Builder(private val email: String = "", private val phone: String = "") {
        fun email(email: String): Builder = copy(email = email)
        fun phone(phone: String): Builder = copy(phone = phone)
        fun build(): CustomerContact {
            val formatEmail = CardValidator.maskEmail(email)
            var formatPhone = phone
            // Keep only the last four digits of the phone number visible
            if ((!TextUtils.isEmpty(formatPhone)) && formatPhone.length >= 5) {
                // For example, "0912345678" becomes "******5678". Empty input, or a phone of four
                // characters or fewer, is kept as given.
                formatPhone = formatPhone.substring(formatPhone.length - 4, formatPhone.length)
                formatPhone = "******" + formatPhone
            }
            // The raw values are kept next to the masked ones, so serialized requests still carry
            // the full contact.
            return CustomerContact(email, phone, formatEmail, formatPhone)
        }
    }
}
