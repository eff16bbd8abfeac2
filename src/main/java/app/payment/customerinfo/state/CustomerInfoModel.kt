/*
 * Turns each action into a new immutable view state through copy, leaving unrelated fields as they
 * were.
 */
package app.payment.customerinfo.state

import app.core.mvi.Store

class CustomerInfoModel : Store.Reducer<CustomerInfoAction, CustomerInfoViewState> {

    /**
     * The when is exhaustive over the sealed class, so adding an action subtype fails compilation
     * until it is handled here. FeesLoadedAction and ErrorAction return the state unchanged, so
     * fee lists and errors never enter the stored state.
     */
    override fun reduce(action: CustomerInfoAction, currentState: CustomerInfoViewState): CustomerInfoViewState {
        return when (action) {
            is CustomerInfoAction.DataAction -> currentState.copy(
                orderResponse = action.data.preOrderResponse,
                cardInfo = action.data.cardInfo,
                tokenizationInfo = action.data.tokenizationInfo
            )
            is CustomerInfoAction.PhoneAction -> currentState.copy(phone = action.phone)
            is CustomerInfoAction.EmailAction -> currentState.copy(email = action.email)
            is CustomerInfoAction.PhoneValidAction -> currentState.copy(isPhoneValid = action.flag)
            is CustomerInfoAction.EmailValidAction -> currentState.copy(isEmailValid = action.validity)
            is CustomerInfoAction.FeesLoadedAction -> currentState
            is CustomerInfoAction.ErrorAction -> currentState
        }
    }
}
