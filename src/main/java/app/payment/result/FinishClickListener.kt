/*
 * Click handler that ends the payment SDK flow, passing the host activity and the result's group
 * type and response.
 */
package app.payment.result

import android.view.View
import app.payment.flow.Result as PaymentResult
import vn.wellaren.paymentsdk.WellarenPaymentSDK

internal class FinishClickListener(
        private val owner: PaymentResultFragment,
        private val result: PaymentResult
) : View.OnClickListener {

    override fun onClick(view: View?) {
        WellarenPaymentSDK.getInstance().finish(owner.activity, result.groupType, result.response)
    }
}
