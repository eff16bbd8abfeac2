package app.navigation

import android.net.Uri
import app.PaymentProcessResult
import app.payment.flow.PaymentResult

/**
 * Screen actions of the transfer flow: results, progress and image sharing.
 */
interface TransferPresenter {
    fun showTransferResult(result: PaymentResult.TransferResult)

    fun showPaymentResult(result: PaymentProcessResult)

    fun showProgress(progress: PaymentResult.PreOrderInfo)

    fun shareImage(uri: Uri)
}
