package vn.wellaren.paymentsdk.data.model

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class PaymentToken(
    @SerializedName("BankCode")
    @Expose
    val bankCode: String? = null,
    @SerializedName("BankHolder")
    @Expose
    val bankHolder: String? = null,
    @SerializedName("BankNumber")
    @Expose
    val bankNumber: String? = null,
    @SerializedName("PaymentTokenID")
    @Expose
    val paymentTokenId: String? = null,
    @SerializedName("RequireCVV")
    @Expose
    val requireCvv: Boolean = false,
    @SerializedName("Status")
    @Expose
    val status: Int? = null,
    @SerializedName("Type")
    @Expose
    val tokenType: TokenType? = null,
    @SerializedName("LogoUrl")
    @Expose
    val logoUrl: String = "",
    val bank: Bank? = null,
    val isInternal: Boolean = false
) : Parcelable {

    // Card type follows the declaration order of TokenType; -1 when unknown
    val cardType: Int
        get() = when (tokenType?.ordinal) {
            // Ordinals 0 and 1 map to themselves; a null tokenType or any later constant gives -1.
            0 -> 0
            1 -> 1
            else -> -1
        }
}
