/*
 * Builds each new PayTransferViewState from the current one with copy. Only ShowImages, ShowQrCode
 * and ShowLogo change a field.
 */
package app.payment.transfer.state

import app.core.mvi.Store

class PaymentActionReducer : Store.Reducer<PaymentAction, PayTransferViewState> {
    override fun reduce(action: PaymentAction, currentState: PayTransferViewState): PayTransferViewState {
        var newState = currentState
        when (action) {
            is PaymentAction.ShowImages -> {
                newState = newState.copy(images = action.list)
            }
            is PaymentAction.ShowQrCode -> {
                newState = newState.copy(qrImage = action.qrImage)
            }
            is PaymentAction.ShowLogo -> {
                newState = newState.copy(logo = action.logo)
            }

            else -> {

            }
        }
        return newState
    }
}
