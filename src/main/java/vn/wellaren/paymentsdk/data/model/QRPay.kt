package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Lớp thông tin dữ liệu QR.
 */
class QRPay(

    /**
     * Mã đơn hàng
     */
    @Expose
    @SerializedName("OrderNo")
    val orderNo: String = "",

    /**
     * Dạng chuỗi mã QR
     */
    @Expose
    @SerializedName("Data")
    val data: String = ""

)
