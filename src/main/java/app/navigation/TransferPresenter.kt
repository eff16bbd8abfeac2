/*
 * Declares the screen actions a transfer flow can request: progress, transfer or payment results,
 * and image sharing.
 */
package app.navigation

import android.net.Uri
import app.payment.flow.Result as PaymentProcessResult
import app.payment.result2.PaymentResult

interface TransferPresenter {
    fun showTransferResult(result: PaymentResult.PaymentExtra)

    fun showPaymentResult(result: PaymentProcessResult)

    fun showProgress(progress: PaymentResult.PreOrderInfo)

    fun shareImage(uri: Uri)
}
