package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreatePreOrderRequest(
    /**
     * Mã ngân hàng
     */
    @Expose @SerializedName("BankCode")
    private val bankCode: String? = null,
    /**
     * CheckSum
     */
    @Expose @SerializedName("CheckSum")
    private val checksum: String? = null,
    /**
     * Thông tin đơn hàng
     */
    @Expose @SerializedName("OrderInfo")
    private val orderInfo: String? = null,
    /**
     * Phương thức thanh toán
     */
    @Expose @SerializedName("PaymentMethod")
    private val paymentMethod: Int? = null,
    /**
     * Mã token thanh toán
     */
    @Expose @SerializedName("PaymentTokenID")
    private val paymentTokenId: String? = null,
    /**
     * Loại phương thức thanh toán
     */
    @Expose @SerializedName("TokenType")
    private val tokenType: Int? = null
) : BasePaymentRequest()
