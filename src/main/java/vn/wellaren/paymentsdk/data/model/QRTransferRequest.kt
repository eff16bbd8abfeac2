package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Lớp thông tin yêu cầu chuyển khoản QR
 */
data class QRTransferRequest(

    /**
     * Mã tham chiếu đơn hàng
     */
    @Expose
    @SerializedName("PayTransferRefNo")
    private val payTransferRefNo: String? = null,

    /**
     * Số tiền giao dịch
     */
    @Expose
    @SerializedName("Amount")
    private val amount: Double? = null,

    /**
     * Thông tin đơn hàng
     */
    @Expose
    @SerializedName("OrderNo")
    private val orderInfo: String? = null

) : BasePaymentRequest()
