package vn.wellaren.paymentsdk

import io.reactivex.functions.Consumer

internal object GenericErrorConsumer : Consumer<Throwable> {

    /**
     * Sends the error to the SDK's shared error handling.
     */
    override fun accept(t: Throwable) {
        WellarenPaymentSDK.getInstance().handleError(t)
    }

}
