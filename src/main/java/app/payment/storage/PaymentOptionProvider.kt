package app.payment.storage

import io.reactivex.Observable
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.data.model.PendingTransaction

/**
 * Holds persisted SDK flags and the pending transaction. reset clears only part of this state.
 */
interface PaymentOptionProvider {
    var shouldShowWarning: Boolean
    fun clearShouldShowWarning()

    var pendingTransaction: PendingTransaction?

    var shouldFinishSdk: Boolean
    fun clearShouldFinishSdk()
    fun observeFinishSdk(): Observable<Boolean>

    var disabledCopyright: Boolean

    fun reset()

    var isWriteStoragePermissionDeniedPermanently: Boolean

    /**
     * Supplies the SDK's current payment option, for a lazy(PaymentOptionProvider).
     */
    companion object : () -> PaymentOption {
        /**
         * The singleton is looked up on each call, never cached here.
         */
        override fun invoke(): PaymentOption = WellarenPaymentSDK.getInstance().paymentOption
    }
}
