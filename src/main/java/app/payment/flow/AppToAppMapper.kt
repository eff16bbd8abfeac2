package app.payment.flow

import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod

internal class AppToAppMapper(
    private val method: PaymentMethod
) : Function<CreatePreOrderResponse, PaymentMethod.AppToApp> {
    /**
     * Attaches the pre-order response and its supported apps to the app to app method.
     * */
    override fun apply(response: CreatePreOrderResponse): PaymentMethod.AppToApp {
        // Safe only because the resolver passes methods of this type here; any other type throws.
        val method = method as PaymentMethod.AppToApp
        return method.copy(
            supportedApps = response.supportedApps.orEmpty(),
            createPreOrderResponse = response
        )
    }
}
