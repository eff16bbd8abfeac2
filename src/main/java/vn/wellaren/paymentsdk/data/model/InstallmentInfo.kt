/*
 * Holds Gson-mapped installment data: an OTP ID, the period list, an extra info string and
 * encrypted data, with no Parcelable support.
 */
package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class InstallmentInfo(
    @Expose @SerializedName("OTPID")
    val otpId: String,
    @Expose @SerializedName("Periods")
    val periods: List<Int>,
    @Expose @SerializedName("InfoEx")
    val infoEX: String,
    @Expose @SerializedName("EncryptionData")
    val encryptedData: String
)
