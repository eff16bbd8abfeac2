/*
 * Describes one payment method that is read from JSON by its Gson field names and passed between
 * Android components as a Parcelable. Name and description each hold both language variants, and
 * the localized getters pick one by the language set on the SDK singleton. The Parcel constructor
 * and writeToParcel handle the twelve constructor fields in the same order, so a new field needs a
 * matching read and write at the same position.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import vn.wellaren.model.Language
import vn.wellaren.paymentsdk.WellarenPaymentSDK

data class SupportMethod(
        @Expose
        @SerializedName("Id")
        val methodId: Int = Int.MIN_VALUE,

        @Expose
        @SerializedName("Name")
        val methodName: Content? = null,

        @Expose
        @SerializedName("Description")
        val methodDescription: Content? = null,

        @Expose
        @SerializedName("Type")
        val methodType: PaymentType? = null,

        @Expose
        @SerializedName("MaxPayment")
        val maxPayment: Double = 0.0,

        @Expose
        @SerializedName("MinPayment")
        val minPayment: Double = 0.0,

        @Expose
        @SerializedName("BanSupportedAccount")
        val banSupportedAccount: String = "",

        @Expose
        @SerializedName("BanSupportedCard")
        val banSupportedCard: String = "",

        @Expose
        @SerializedName("BanSupportedLink")
        val banSupportedLink: String = "",

        @Expose
        @SerializedName("OffPaymentResult")
        val disabledPaymentResult: Boolean = false,

        @Expose
        @SerializedName("IsSupportToken")
        val isSupportedToken: Boolean = false,

        @Expose
        @SerializedName("IconUrl")
        val iconUrl: String? = null
) : Parcelable {
    /**
     * Vietnamese selects contentVi and any other language selects contentEn; a null Content gives
     * an empty string instead of null.
     */
    val localizedName: String
        get() = when (language) {
            Language.VIETNAMESE -> methodName?.contentVi ?: ""
            else -> methodName?.contentEn ?: ""
        }
    val localizedDescription: String
        get() = when (language) {
            Language.VIETNAMESE -> methodDescription?.contentVi ?: ""
            else -> methodDescription?.contentEn ?: ""
        }

    /**
     * Read from the SDK singleton on first use and then fixed for this instance. It is not a
     * constructor property, so equals, copy and the Parcel leave it out.
     */
    private val language by lazy {
        WellarenPaymentSDK.getInstance().paymentOption.language
    }

    /**
     * The type comes back from the enum name that writeToParcel wrote. A null name gives a null
     * type, and a name that matches no PaymentType constant makes valueOf throw. A null string
     * falls back to empty in every string field except iconUrl.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable(Content::class.java.classLoader),
        parcel.readParcelable(Content::class.java.classLoader),
        parcel.readString()?.let { PaymentType.valueOf(it) },
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(methodId)
        parcel.writeParcelable(methodName, flags)
        parcel.writeParcelable(methodDescription, flags)
        parcel.writeString(methodType?.name)
        parcel.writeDouble(maxPayment)
        parcel.writeDouble(minPayment)
        parcel.writeString(banSupportedAccount)
        parcel.writeString(banSupportedCard)
        parcel.writeString(banSupportedLink)
        // Booleans are written as 1 or 0, and any non-zero int reads back as true.
        parcel.writeInt(if (disabledPaymentResult) 1 else 0)
        parcel.writeInt(if (isSupportedToken) 1 else 0)
        parcel.writeString(iconUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SupportMethod> {
        override fun createFromParcel(parcel: Parcel): SupportMethod {
            return SupportMethod(parcel)
        }

        override fun newArray(size: Int): Array<SupportMethod?> {
            return arrayOfNulls(size)
        }
    }
}
