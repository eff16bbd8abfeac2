/*
 * Fee details carried into payment requests. Every field is private, nullable and null by default,
 * so the values can only go out to JSON, which Gson reads by reflection. Kotlin code cannot read
 * them back.
 */
package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FeeInfo(
    @Expose @SerializedName("DepositFee") private val depositFee: Double? = null,
    @Expose @SerializedName("PartnerFee") private val partnerFee: Double? = null,
    @Expose @SerializedName("PartnerFeeFormular") private val partnerFeeFormula: String? = null,
    @Expose @SerializedName("InstallmentFeeInfo") private val installmentFeeInfo: InstallmentFeeInfo? = null,
    @Expose @SerializedName("OnUsBankCode") private val onUsBankCode: String? = null,
    @Expose @SerializedName("FeeInfoEx") private val feeInfoEx: Map<String,String>? = null
)
