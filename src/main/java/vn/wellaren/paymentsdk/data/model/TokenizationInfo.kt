package vn.wellaren.paymentsdk.data.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Fields are nullable with null defaults so Gson can leave out any absent key; only members marked
 * with Expose are serialized when Gson is built to require that annotation.
 */
@Parcelize
data class TokenizationInfo(
    @Expose
    @SerializedName("AuthToken")
    val authToken: String? = null,
    @Expose
    @SerializedName("AuthTokenTemp")
    val authTokenTemp: String? = null,
    @Expose
    @SerializedName("PaymentTokenID")
    val paymentTokenId: String? = null,
    @Expose
    @SerializedName("UserID")
    val userId: String? = null,
    @Expose
    @SerializedName("Type")
    val tokenType: TokenType? = null
) : Parcelable {

    companion object {
        fun create(
            authToken: String? = null,
            authTokenTemp: String? = null,
            paymentTokenId: String? = null,
            userId: String? = null,
            tokenType: TokenType? = null
        ): TokenizationInfo {
            // Passes the first four values by position, so their order must match the
            // constructor's parameter order.
            return TokenizationInfo(
                authToken,
                authTokenTemp,
                paymentTokenId,
                userId,
                tokenType = tokenType
            )
        }
    }
}
