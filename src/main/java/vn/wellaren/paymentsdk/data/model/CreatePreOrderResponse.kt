/*
 * Carries the server's answer to a pre-order request, filled from JSON by Gson through each
 * field's serialized name, and lets it pass between Android components as a Parcelable.
 * writeToParcel flattens the fields in a fixed sequence, and the nested Creator rebuilds the
 * object by reading them back in that same sequence, so the two must always change together. Each
 * nullable list or object is preceded by an int flag, 1 when present and 0 when null, so the
 * reader knows whether more data follows.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

data class CreatePreOrderResponse(
    /**
     * Số tiền đơn hàng
     */
    @Expose @SerializedName("CashAmount")
    val cashAmount: Double = 0.0,
    /**
     * Mã hàng
     */
    @Expose @SerializedName("ItemCode")
    val itemCode: String? = null,
    /**
     * Mã đơn hàng
     */
    @Expose @SerializedName("OrderID")
    val orderId: String? = null,
    /**
     * Mã thanh toán
     */
    @Expose @SerializedName("PaymentCode")
    val paymentCode: String? = null,
    /**
     * Thời gian hết hạn thanh toán
     */
    @Expose @SerializedName("PaymentExpired")
    val paymentExpired: Date? = null,
    /**
     * URL thanh toán
     */
    @Expose @SerializedName("PaymentURL")
    val paymentUrl: String = "",
    /**
     * Mô tả đơn hàng
     */
    @Expose @SerializedName("PreOrderDesc")
    val preOrderDesc: String? = null,
    /**
     * PreOrderID Check sum
     */
    @Expose @SerializedName("PreOrderIDChecksum")
    val preOrderIDChecksum: String? = null,
    /**
     * Mã PreOrder
     */
    @Expose @SerializedName("PreOrderID")
    val preOrderId: String? = null,
    /**
     * PayTransfer Reference No.
     */
    @Expose @SerializedName("PayTransferRefNo")
    val payTransferRefNo: String? = null,
    /**
     * Các QR được hỗ trợ để thanh toán
     */
    @Expose @SerializedName("QRInfo") val supportedQRs: List<SupportedQR>? = null,
    /**
     * Các Ví điện tử được hỗ trợ để thanh toán
     */
    @Expose @SerializedName("AppSupports") val supportedApps: List<SupportedApp>? = null,
    /**
     * Loại phương thức thanh toán
     */
    @Expose @SerializedName("TokenType") val tokenType: TokenType? = null,
    /**
     * Thông tin khác.
     */
    @Expose @SerializedName("InfoEx") val infoEx: PreOrderInfoEx? = null
) : Parcelable {

    /**
     * Returns 0 because nothing written to the parcel is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each write here is matched one-for-one by a read in Creator.createFromParcel; adding,
     * removing or reordering a line without the matching change shifts every later read onto the
     * wrong data.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(cashAmount)
        parcel.writeString(itemCode)
        parcel.writeString(orderId)
        parcel.writeString(paymentCode)
        parcel.writeSerializable(paymentExpired)
        parcel.writeString(paymentUrl)
        parcel.writeString(preOrderDesc)
        parcel.writeString(preOrderIDChecksum)
        parcel.writeString(preOrderId)
        parcel.writeString(payTransferRefNo)
        // List layout is flag, size, then each element's own record: two QR entries write 1, 2,
        // QR, QR, while an empty list writes 1, 0, and a null list writes only 0.
        if (supportedQRs != null) {
            parcel.writeInt(1)
            parcel.writeInt(supportedQRs.size)
            supportedQRs.forEach { qr ->
                qr.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (supportedApps != null) {
            parcel.writeInt(1)
            parcel.writeInt(supportedApps.size)
            supportedApps.forEach { app ->
                app.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (tokenType != null) {
            parcel.writeInt(1)
            // The enum is stored by constant name, so valueOf on the reading side throws if the
            // name no longer matches a TokenType constant.
            parcel.writeString(tokenType.name)
        } else {
            parcel.writeInt(0)
        }
        if (infoEx != null) {
            parcel.writeInt(1)
            infoEx.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<CreatePreOrderResponse> {
        override fun createFromParcel(parcel: Parcel): CreatePreOrderResponse {
            // Kotlin evaluates named arguments in the order written, so these reads run top to
            // bottom exactly as writeToParcel wrote them. paymentUrl is non-null and always
            // written, which is what the !! on its read relies on.
            return CreatePreOrderResponse(
                cashAmount = parcel.readDouble(),
                itemCode = parcel.readString(),
                orderId = parcel.readString(),
                paymentCode = parcel.readString(),
                paymentExpired = parcel.readSerializable() as Date?,
                paymentUrl = parcel.readString()!!,
                preOrderDesc = parcel.readString(),
                preOrderIDChecksum = parcel.readString(),
                preOrderId = parcel.readString(),
                payTransferRefNo = parcel.readString(),
                supportedQRs = if (parcel.readInt() == 0) {
                    null
                } else {
                    // The size is read only after a flag of 1, and it bounds the loop below.
                    val size = parcel.readInt()
                    ArrayList<SupportedQR>(size).apply {
                        for (i in 0 until size) {
                            // SupportedQR's CREATOR must consume exactly what
                            // SupportedQR.writeToParcel wrote, or every field after the list is
                            // read from the wrong place.
                            add(SupportedQR.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                supportedApps = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    ArrayList<SupportedApp>(size).apply {
                        for (i in 0 until size) {
                            add(SupportedApp.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                tokenType = if (parcel.readInt() == 0) {
                    null
                } else {
                    TokenType.valueOf(parcel.readString()!!)
                },
                infoEx = if (parcel.readInt() == 0) {
                    null
                } else {
                    PreOrderInfoEx.CREATOR.createFromParcel(parcel)
                }
            )
        }

        /**
         * Supplies the typed array Android asks for when unparcelling arrays of responses; every
         * slot starts as null.
         */
        override fun newArray(size: Int): Array<CreatePreOrderResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreatePreOrderResponse> = Creator()
    }
}
