package vn.wellaren.paymentsdk

import io.reactivex.Single
import io.reactivex.functions.Function
import java.security.InvalidParameterException
import vn.wellaren.model.Order
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentOption

/**
 * Mapper for open app 2 app
 */
internal class AppToAppRequestMapper(
    private val option: PaymentOption,
    private val app: PaymentMethod.AppToApp,
    private val order: Order
) : Function<List<PaymentMethod>, Single<CreatePreOrderResponse>> {

    /**
     * The list is only checked for emptiness; its contents are not passed on.
     */
    override fun apply(list: List<PaymentMethod>): Single<CreatePreOrderResponse> {
        return if (list.isEmpty()) {
            Single.error(InvalidParameterException())
        } else {
            // The pre-order is created for the app given to the constructor, with no bank code and
            // no payment token.
            WellarenPaymentSDK.getInstance().interactor
                .createPreOrder(option.service, "", app, order, null)
        }
    }

}
