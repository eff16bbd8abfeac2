/*
 * Parcelable pair of a pre-order response and a payment method, with its Parcel code generated by
 * @Parcelize.
 */
package app.payment.flow

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod

@Parcelize
data class InputPaymentInfo(
        val preOrderResponse: CreatePreOrderResponse,
        val method: PaymentMethod
) : Parcelable
