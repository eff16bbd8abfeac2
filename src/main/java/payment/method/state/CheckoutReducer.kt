/*
 * Builds each new PaymentMethodViewState from the current one and an action, using data-class
 * copies. Unmatched actions return the current state unchanged. The selection lives only as the
 * index currentMethod into paymentMethods, so every change to the list also has to keep that index
 * valid. The imageArray SparseArray is changed in place and passed by reference into the new
 * state, which means earlier state objects share those changes.
 */
package payment.method.state

import android.graphics.Bitmap
import android.util.SparseArray
import app.core.mvi.Store
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentToken

class CheckoutReducer() : Store.Reducer<CheckoutAction, PaymentMethodViewState> {
    override fun reduce(action: CheckoutAction, currentState: PaymentMethodViewState): PaymentMethodViewState {
        var newState = currentState
        when (action) {
            is CheckoutAction.TokenUpdateState -> {
                val order = action.order
                val paymentMethods = action.paymentMethods
                // Images are keyed by method type, so a new method list starts with an empty
                // cache.
                val imageArray = SparseArray<List<Bitmap?>>()
                newState = currentState.copy(
                    currentMethod = action.currentMethod,
                    paymentMethods = paymentMethods,
                    order = order,
                    imageArray = imageArray
                )

            }

            is CheckoutAction.SelectMethod -> {
                // Taken before the index changes. A pre-order response survives only when the same
                // method is chosen again: with index 2 selected, SelectMethod(2) keeps the
                // response and SelectMethod(3) clears it.
                val paymentMethod = currentState.selectedMethod()
                val initialState = currentState.copy(
                    currentMethod = action.methodIndex,
                    createPreOrderResponse = if (paymentMethod == currentState.paymentMethods[action.methodIndex]) {
                        currentState.createPreOrderResponse
                    } else {
                        null
                    },
                )
                newState = initialState
            }


            is CheckoutAction.BankMethodState -> {
                val paymentMethods = currentState.paymentMethods
                val newMethods = currentState.copy(
                    currentMethod = paymentMethods.indexOf(action.paymentMethod),
                    bank = action.bank
                )
                newState = newMethods
            }

            is CheckoutAction.SelectToken -> {
                val paymentMethods = currentState.paymentMethods
                val newMethods = currentState.copy(
                    currentMethod = paymentMethods.indexOf(action.paymentMethod),
                )
                newState = newMethods
            }

            is CheckoutAction.BankListState -> {
                val banks = action.banks
                newState = updateBanks(currentState, banks)
            }


            is CheckoutAction.BitmapListState -> {
                // The same SparseArray instance held by currentState receives the put.
                val imageArray = currentState.imageArray
                imageArray.put(currentState.selectedMethod().type, action.imageList)
                newState = currentState.copy(imageArray = imageArray)
            }


            is CheckoutAction.PreOrderCreated -> {
                newState = currentState.copy(
                    createPreOrderResponse = action.response,
                    paymentToken = action.paymentToken
                )
            }
            is CheckoutAction.TokenItemState -> {
                newState = removeToken(currentState, action.paymentToken)
            }
            // For each navigation action the selection is reset to Unknown and the pre-order
            // response is cleared.
            CheckoutAction.NavigateToCustomerInput, CheckoutAction.NavigateToPayAtStore,
            CheckoutAction.NavigateToQRCode, CheckoutAction.NavigateToPayTransfer,
            CheckoutAction.NavigateToWeb, CheckoutAction.NavigateToCustomerInfo -> {
                newState = currentState.copy(
                    currentMethod = PaymentMethod.Unknown().value,
                    createPreOrderResponse = null
                )
            }
            else -> {
            }
        }
        return newState
    }

    /**
     * Works only when the selected method is a Token method; for any other selection the state is
     * returned as is.
     */
    private fun removeToken(state: PaymentMethodViewState, token: PaymentToken): PaymentMethodViewState {

        var newState = state
        val method = newState.selectedMethod()
        if (method is PaymentMethod.Token) {
            // The token's position is read before removal. When paymentTokens is null,
            // Int.MIN_VALUE fails the later indices check, so no image is dropped.
            val index = method.paymentTokens?.indexOf(token) ?: Int.MIN_VALUE
            // If the removal leaves no tokens, the whole method is deleted, its cached images are
            // dropped and the selection resets to Unknown.
            if (method.removeToken(token).paymentTokens.isEmpty()) {
                val list = newState.paymentMethods.toMutableList()
                list.remove(method)
                val spaceArray = newState.imageArray
                spaceArray.remove(method.type)
                newState =
                    newState.copy(
                        currentMethod = PaymentMethod.Unknown().value,
                        paymentMethods = list,
                        imageArray = spaceArray
                    )
            } else {
                val list = newState.paymentMethods.toMutableList()
                // method was taken from this same list through currentMethod, so indexOf finds it.
                // The method is replaced at its own position by the copy without the token.
                list[list.indexOf(method)] = (list[list.indexOf(method)] as PaymentMethod.Token).removeToken(token)
                val spaceArray = newState.imageArray
                // the token's image sits at the same position as the token itself; images not
                // loaded yet, or a token not in the list, leave nothing to remove
                state.imageArray.get(method.type)?.let { images ->
                    spaceArray.put(method.type, images.toMutableList().apply { if (index in indices) removeAt(index) })
                }
                newState = newState.copy(
                    paymentMethods = list,
                    imageArray = spaceArray
                )
            }
        }
        return newState
    }

    /**
     * Replaces the selected method with a copy that carries the new banks. With no valid
     * selection, indexOf returns -1 and the assignment throws.
     */
    private fun updateBanks(state: PaymentMethodViewState, banks: List<Bank>): PaymentMethodViewState {
        val newMethods = state.paymentMethods.toMutableList()

        newMethods[state.paymentMethods.indexOf(state.selectedMethod())] =
            newMethods[state.paymentMethods.indexOf(state.selectedMethod())].copy(banks = banks)

        return state.copy(paymentMethods = newMethods)
    }

}
