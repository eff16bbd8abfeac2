/*
 * Terminal consumer that hands the loaded methods to the SDK singleton's processWithSelectMethod,
 * along with the activity, selection, option and completion listener it was built with. The
 * selection is typed Any and is passed through unchanged.
 */
package vn.wellaren.paymentsdk

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.functions.Consumer
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentOption

internal class SelectMethodConsumer(
    private val activity: AppCompatActivity,
    private val selection: Any,
    private val option: PaymentOption,
    private val listener: OnWellarenPaymentCompleteListener
) : Consumer<List<PaymentMethod>> {

    override fun accept(methods: List<PaymentMethod>) {
        WellarenPaymentSDK.getInstance()
            .processWithSelectMethod(methods, activity, selection, option, listener)
    }

}
