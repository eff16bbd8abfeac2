package app.payment.ui.method

import io.reactivex.functions.Function
import payment.selection.state.PaymentAction

/**
 * Maps a retry click to Cancel; the boolean value is ignored.
 */
object ConfirmClickMapper: Function<Boolean, PaymentAction> {
    override fun apply(t: Boolean): PaymentAction = PaymentAction.Cancel

}
