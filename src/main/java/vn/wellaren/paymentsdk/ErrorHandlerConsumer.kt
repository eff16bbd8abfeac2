/*
 * Stateless consumer that forwards every stream error to the SDK singleton's handleError.
 */
package vn.wellaren.paymentsdk

import io.reactivex.functions.Consumer

/**
 * Handle error
 */
internal object ErrorHandlerConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        WellarenPaymentSDK.getInstance().handleError(e)
    }

}
