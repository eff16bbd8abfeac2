/*
 * Holds the payment-selection state as one of two variants with the same fields: the available
 * methods, the order, the selected method and item indexes, the indexes before the last selection,
 * and the selected item. PaymentActionReducer selects items and removes tokens only in
 * PaymentMethodShowing, and it reaches ItemSelected only through a selection.
 */
package payment.selection.state

import vn.wellaren.model.Order
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.SelectPaymentMethodItem

sealed class PaymentState {

    companion object StateDefaults {
        val DEFAULT_STATE: PaymentMethodShowing = PaymentMethodShowing()
    }

    abstract val paymentMethods: List<PaymentMethod>
    abstract val order: Order?
    abstract val methodIndex: Int
    /**
     * A value of -1 means no selection; otherwise it is a position in the selected method's token,
     * app or bank list.
     */
    abstract val itemIndex: Int
    abstract val preMethodIndex: Int
    abstract val preItemIndex: Int
    abstract val item: SelectPaymentMethodItem?

    data class PaymentMethodShowing(
        override val paymentMethods: List<PaymentMethod> = listOf(),
        override val order: Order? = null,
        override val methodIndex: Int = -1,
        override val itemIndex: Int = -1,
        override val preMethodIndex: Int = -1,
        override val preItemIndex: Int = -1,
        override val item: SelectPaymentMethodItem = SelectPaymentMethodItem.Empty,
    ) : PaymentState()

    data class ItemSelected(
        override val paymentMethods: List<PaymentMethod> = listOf(),
        override val order: Order? = null,
        override val methodIndex: Int = -1,
        override val itemIndex: Int = -1,
        override val preMethodIndex: Int = -1,
        override val preItemIndex: Int = -1,
        override val item: SelectPaymentMethodItem = SelectPaymentMethodItem.Empty,
    ) : PaymentState()

}
