/*
 * When invoked, asks the fragment's payment navigator to open browser payment for the stored
 * pre-order response and the selected payment method.
 */
package app.payment.card

import app.payment.checkout.state.PaymentInstallmentViewState
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import app.navigation.PaymentNavigator

internal class CardRetryListener(private val response: CreatePreOrderResponse,
                                 private val fragment: PaymentInstallmentFragment,
                                 private val selection: PaymentInstallmentViewState) : () -> Unit {

    override fun invoke() {
        // With no selected bank, the bank code passed is an empty string.
        fragment.navigator<PaymentNavigator>().openBrowserPayment(selection.paymentMethod, response, selection.selectedBank?.first?.bankCode
                ?: "", false, true)
    }
}
