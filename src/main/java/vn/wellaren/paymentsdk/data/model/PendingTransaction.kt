/*
 * Holds a payment that is waiting to finish, pairing an optional pre-order response with the
 * payment method type, the disabledPaymentResult flag and optional app and bank codes, so it can
 * pass between Android components as a Parcelable. Parcel data has no field names, so
 * writeToParcel and the Parcel constructor must keep the same field order. create builds an
 * instance straight from a PaymentMethod.
 */
package vn.wellaren.paymentsdk.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

/**
 * Lớp mô tả giao dịch đang chờ xử lý
 */
data class PendingTransaction(
    /**
     * Thông tin pre-order
     */
    @Expose
    val preOrderResponse: CreatePreOrderResponse?,

    /**
     * Kiểu phương thức thanh toán
     */
    @Expose
    val paymentMethodType: Int,

    @Expose
    val disabledPaymentResult: Boolean,

    @Expose
    val appCode: String? = null,

    @Expose
    val bankCode: String? = null
) : Parcelable {

    /**
     * Reads fields in the order writeToParcel wrote them: first a presence int, then the nested
     * response only when that int is nonzero, then the type, the flag and the two codes.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            CreatePreOrderResponse.CREATOR.createFromParcel(parcel)
        } else {
            null
        },
        paymentMethodType = parcel.readInt(),
        disabledPaymentResult = parcel.readInt() != 0,
        appCode = parcel.readString(),
        bankCode = parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null response writes only 0, so the reader never tries to parse a response that is
        // absent.
        preOrderResponse.let {
            if (it != null) {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }
        parcel.writeInt(paymentMethodType)
        // The boolean goes out as 1 or 0 and comes back as true for any nonzero int.
        parcel.writeInt(if (disabledPaymentResult) 1 else 0)
        parcel.writeString(appCode)
        parcel.writeString(bankCode)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR:
                Parcelable.Creator<PendingTransaction> = object : Parcelable.Creator<PendingTransaction> {
            override fun createFromParcel(parcel: Parcel) = PendingTransaction(parcel)
            override fun newArray(size: Int) = arrayOfNulls<PendingTransaction?>(size)
        }

        /**
         * Copies method.type and method.getDisabledPaymentResult() into the new instance, so
         * callers need not unpack the method themselves.
         */
        fun create(
            response: CreatePreOrderResponse,
            method: PaymentMethod,
            appCode: String? = null,
            bankCode: String? = null
        ): PendingTransaction {
            return PendingTransaction(response, method.type, method.getDisabledPaymentResult(), appCode, bankCode)
        }
    }
}
