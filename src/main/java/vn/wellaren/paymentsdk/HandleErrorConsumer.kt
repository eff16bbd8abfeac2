package vn.wellaren.paymentsdk

import io.reactivex.functions.Consumer

/**
 * Sends stream errors to the SDK's shared error handler.
 */
internal object HandleErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        WellarenPaymentSDK.instance.handleError(throwable)
    }
}
