/*
 * Holds the activity component and the payment option that the loaders and the fetcher share.
 */
package app.payment.result2

import app.transfer.di.ActivityComponent
import vn.wellaren.paymentsdk.data.model.PaymentOption

class TransferContext(
    val component: ActivityComponent,
    val paymentOption: PaymentOption
)
