/*
 * Wraps each selected (position, item) pair unchanged into a SelectItem action; nothing in the
 * item is read.
 */
package app.payment.ui.method

import io.reactivex.functions.Function
import payment.selection.state.PaymentAction
import vn.wellaren.paymentsdk.data.model.SelectPaymentMethodItem

object SelectItemMapper : Function<Pair<Int, SelectPaymentMethodItem>, PaymentAction> {
    override fun apply(recommendPair: Pair<Int, SelectPaymentMethodItem>): PaymentAction {
        return PaymentAction.SelectItem(recommendPair)
    }
}
