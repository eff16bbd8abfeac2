/*
 * Links the method selection dialog to the payment flow: a successful choice restarts payment with
 * the chosen method, bank, token and app code, and a cancel finishes the SDK with the dialog's
 * response.
 */
package app.payment.flow

import vn.wellaren.model.GroupType
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.ResponseObject
import vn.wellaren.paymentsdk.data.model.SelectPaymentMethodResponse
import vn.wellaren.paymentsdk.ui.select.SelectPaymentMethodDialog

internal class PaymentSelectionListener(val paymentContext: WellarenPaymentSDK.PaymentContext) :
    SelectPaymentMethodDialog.OnWellarenPaymentSelectedListener {
    /**
     * Complete payment selection.
     * [WellarenPaymentSDK.pay] will be called.
     * */
    override fun onSelectMethodSuccess(response: SelectPaymentMethodResponse) {
        // The chosen method is passed as a one-element list; a missing app wrapper or app code
        // becomes an empty string, and the activity, data and callback are reused from the current
        // context.
        WellarenPaymentSDK.pay(
            paymentContext.activity,
            paymentContext.data,
            with(WellarenPaymentSDK) { paymentContext.option.copy(
                listOf(response.paymentMethod),
                response.bank,
                response.tokenWrapper,
                response.appWrapper?.appCode.orEmpty()
            ) }, paymentContext.callback
        )
    }

    override fun onSelectMethodCancel(response: ResponseObject) {
        paymentContext.sdk.finish(null, GroupType.CANCEL, response)
    }
}
