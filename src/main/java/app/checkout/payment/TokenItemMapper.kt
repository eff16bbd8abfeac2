package app.checkout.payment

import app.checkout.payment.action.CheckoutAction
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.PaymentToken

/**
 * Ignores its Void input and always wraps the token given at construction as a token item state.
 */
class TokenItemMapper(private val item: PaymentToken) : Function<Void, CheckoutAction.TokenItemState> {

    override fun apply(void: Void): CheckoutAction.TokenItemState {

        return CheckoutAction.TokenItemState(item)
    }
}
