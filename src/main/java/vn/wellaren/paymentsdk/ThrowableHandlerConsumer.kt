package vn.wellaren.paymentsdk

import io.reactivex.functions.Consumer

/**
 * Handle error
 */
internal object ThrowableHandlerConsumer : Consumer<Throwable> {

    /**
     * Sends the error to the SDK's shared error handling.
     */
    override fun accept(throwable: Throwable) {
        WellarenPaymentSDK.getInstance().handleError(throwable)
    }

}
