package app.payment.card

import app.payment.checkout.state.PaymentAction
import io.reactivex.functions.Function

/** Maps an error to an error-occurred action */
object FeeErrorMapper : Function<Throwable, PaymentAction.ErrorOccurred> {
    /**
     * The throwable is passed on unchanged, so its type stays available downstream.
     */
    override fun apply(throwable: Throwable): PaymentAction.ErrorOccurred =
            PaymentAction.ErrorOccurred(throwable)
}
