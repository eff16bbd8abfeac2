package app.checkout.payment

import payment.method.state.CheckoutAction
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.PaymentToken

/**
 * Ignores its Unit input and always wraps the token given at construction as a token item state.
 */
class TokenItemMapper(private val item: PaymentToken) : Function<Unit, CheckoutAction.TokenItemState> {

    override fun apply(void: Unit): CheckoutAction.TokenItemState {

        return CheckoutAction.TokenItemState(item)
    }
}
