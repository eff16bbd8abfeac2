/*
 * Wraps each deselected (position, item) pair unchanged into a ResetSelection action; nothing in
 * the item is read.
 */
package app.payment.ui.method

import io.reactivex.functions.Function
import payment.selection.state.PaymentAction
import vn.wellaren.paymentsdk.data.model.SelectPaymentMethodItem

object DeselectItemMapper: Function<Pair<Int, SelectPaymentMethodItem>, PaymentAction> {
    override fun apply(uIDSelectedPos: Pair<Int, SelectPaymentMethodItem>): PaymentAction = PaymentAction.ResetSelection(uIDSelectedPos)
}
