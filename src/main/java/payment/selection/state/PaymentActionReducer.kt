/*
 * Turns each payment-selection action into the next PaymentState without side effects. Loading
 * methods builds a fresh showing state. Selecting moves a showing state to ItemSelected and
 * records the previous indexes, and resetting moves ItemSelected back to showing. Removing a token
 * edits the method list and shifts the indexes. Selection and token removal act only on
 * PaymentMethodShowing, so a ResetSelection must come between two selections for the second one to
 * take effect, while image, idle, dismiss and cancel actions leave the state untouched.
 */
package payment.selection.state

import app.core.mvi.Store
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.SelectPaymentMethodItem
import vn.wellaren.paymentsdk.data.model.findPaymentMethod

class PaymentActionReducer : Store.Reducer<PaymentAction, PaymentState> {
    override fun reduce(action: PaymentAction, state: PaymentState): PaymentState {
        return when (action) {
            is PaymentAction.LoadedMethods -> {
                state.run {
                    action.methodsAndOrder.let {
                        // Starts over from defaults: Unknown methods are dropped, and every index
                        // is -1 with an Empty item, whatever was selected before.
                        PaymentState.PaymentMethodShowing(
                            paymentMethods = it.first.filter { method -> method !is PaymentMethod.Unknown },
                            order = it.second
                        )
                    }
                }
            }

            is PaymentAction.ImageLoaded -> state
            is PaymentAction.ResetSelection -> {
                when (state) {
                    is PaymentState.PaymentMethodShowing -> state
                    is PaymentState.ItemSelected -> {
                        // Keeps the current selection but clears the previous indexes, so the next
                        // SelectItem records this selection as its predecessor.
                        PaymentState.PaymentMethodShowing(
                            paymentMethods = state.paymentMethods,
                            order = state.order,
                            methodIndex = state.methodIndex,
                            itemIndex = state.itemIndex,
                            preMethodIndex = -1,
                            preItemIndex = -1,
                            item = state.item
                        )
                    }
                }
            }

            is PaymentAction.SelectItem -> selectItem(state, action.methodAndItem)
            is PaymentAction.RemoveToken -> removeToken(state, action.token)
            is PaymentAction.ClearSelection -> selectItem(state, null)
            is PaymentAction.Idle, PaymentAction.Dismiss, PaymentAction.Cancel -> state
        }
    }

    /**
     * Moves a showing state to ItemSelected; a state already in ItemSelected is returned as is, so
     * further selections are ignored until a reset.
     */
    fun selectItem(
        state: PaymentState,
        pair: Pair<Int, SelectPaymentMethodItem>?
    ): PaymentState {
        return when (state) {
            is PaymentState.PaymentMethodShowing -> {
                // A null pair, as sent for ClearSelection, reuses the current method index and
                // item, so that index must already point into paymentMethods.
                val methodIndex = pair?.first ?: state.methodIndex
                val item = pair?.second ?: state.item

                val paymentMethod = state.paymentMethods[methodIndex]

                val paymentOrder = state.order

                // The item index is the item's position in the sub-list that matches the method's
                // kind, or -1 when the kinds differ or the item is not in it; for example, bank b
                // in a DomesticCard whose banks are [a, b] gives 1.
                val itemIndex = when {
                    paymentMethod is PaymentMethod.Token && item is SelectPaymentMethodItem.ItemToken -> {
                        paymentMethod.paymentTokens.indexOf(item.token)
                    }

                    paymentMethod is PaymentMethod.AppToApp && item is SelectPaymentMethodItem.ItemApp -> {
                        paymentMethod.supportedApps.indexOf(item.app)
                    }

                    (paymentMethod is PaymentMethod.DomesticCard || paymentMethod is PaymentMethod.InternationalCard ||
                            paymentMethod is PaymentMethod.Recurring || paymentMethod is PaymentMethod.Installment) &&
                            item is SelectPaymentMethodItem.ItemBank -> {
                        paymentMethod.banks.indexOf(item.bank)
                    }

                    else -> -1
                }

                // The indexes of the state before this selection become preMethodIndex and
                // preItemIndex.
                PaymentState.ItemSelected(
                    paymentMethods = state.paymentMethods,
                    order = paymentOrder,
                    methodIndex = methodIndex,
                    itemIndex = itemIndex,
                    preMethodIndex = state.methodIndex,
                    preItemIndex = state.itemIndex,
                    item = item,
                )
            }

            is PaymentState.ItemSelected -> {
                state
            }
        }
    }

    /**
     * Works only in PaymentMethodShowing and only when a Token method is present; otherwise the
     * state comes back unchanged.
     */
    fun removeToken(state: PaymentState, token: PaymentToken): PaymentState {
        return when (state) {
            is PaymentState.PaymentMethodShowing -> {
                val tokenMethod = state.paymentMethods.findPaymentMethod(PaymentMethod.TOKEN_TYPE) as? PaymentMethod.Token
                val tokenItem = state.item as? SelectPaymentMethodItem.ItemToken
                // True only when the selected item is a token equal to the one being removed.
                val removingTokenIsSelected: Boolean = tokenItem?.token == token
                if (tokenMethod == null) {
                    return state
                }
                // Stays -1 when no token is selected, so the shift below never applies.
                val selectedIndex = if (tokenItem != null) {
                    tokenMethod.paymentTokens.indexOf(tokenItem.token)
                } else -1
                val removingTokenIndex = tokenMethod.paymentTokens.indexOf(token)
                val tokenMethodIndex = state.paymentMethods.indexOf(tokenMethod)
                val newMethod = tokenMethod.removeToken(token)
                // When the last token goes, the token method leaves the list: a selected method
                // after it moves up by one, the token method itself is cleared, and a selected
                // token is cleared with it while another selection keeps its item.
                return if (newMethod.paymentTokens.isEmpty()) {
                    // For example, with methods [Card, Token, Wallet] and Wallet selected at 2,
                    // dropping Token gives methodIndex 1.
                    state.copy(
                        paymentMethods = state.paymentMethods - tokenMethod,
                        methodIndex = if (state.methodIndex == tokenMethodIndex) -1 else if (state.methodIndex > tokenMethodIndex) state.methodIndex - 1 else state.methodIndex,
                        itemIndex = if (removingTokenIsSelected) -1 else state.itemIndex,
                        item = if (removingTokenIsSelected) SelectPaymentMethodItem.Empty else state.item
                    )
                } else {
                    val newMethodList = state.paymentMethods
                        .filter { it !is PaymentMethod.Unknown }
                        .toMutableList()
                    // Looked up again because Unknown methods were filtered out, which can move
                    // the Token method's position.
                    val tokenMethodIndex = newMethodList.indexOf(tokenMethod)
                    val newToken = newMethodList[tokenMethodIndex] as PaymentMethod.Token
                    newMethodList[tokenMethodIndex] = newToken.removeToken(token)
                    state.copy(
                        paymentMethods = newMethodList,
                        itemIndex = when {
                            removingTokenIsSelected -> -1
                            // A removed token before the selected one shifts it up: with tokens
                            // [t0, t1, t2] and t2 selected at 2, removing t0 gives 1.
                            removingTokenIndex < selectedIndex -> state.itemIndex - 1
                            else -> state.itemIndex
                        },
                        item = if (removingTokenIsSelected) {
                            SelectPaymentMethodItem.Empty
                        } else state.item
                    )
                }
            }

            is PaymentState.ItemSelected -> {
                state
            }
        }
    }
}
