package app.payment.storage

import io.reactivex.Observable
import vn.wellaren.paymentsdk.data.model.PendingTransaction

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

    companion object
}
