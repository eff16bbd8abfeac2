package app.payment.ui.method

import io.reactivex.functions.Function
import payment.selection.state.PaymentAction

/**
 * Maps a cancel of the sheet to Cancel; the boolean value is ignored.
 */
object CancelClickMapper: Function<Boolean, PaymentAction> {
    /**
     * Yields Cancel for both true and false.
     */
    override fun apply(t: Boolean): PaymentAction = PaymentAction.Cancel

}
