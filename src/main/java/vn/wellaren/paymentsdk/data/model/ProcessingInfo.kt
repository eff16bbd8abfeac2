package vn.wellaren.paymentsdk.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Lớp chứa thông tin xử lý giao dịch ở trạng thái Processing.
 */
class ProcessingInfo(

    /**
     * Danh sách các action cho ghi danh.
     */
    @Expose
    @SerializedName("Actions")
    val actions: List<EnrollAction> = emptyList(),

    @Expose
    @SerializedName("BankDepositCode")
    val bankDepositCode: String? = null
)
