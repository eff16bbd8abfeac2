package app.payment.card

import app.payment.checkout.state.PaymentAction
import app.payment.checkout.state.PaymentInstallmentViewState
import io.reactivex.functions.Function

/**
 * Validates the stored expiry date when the period changes; a cleared period (a new bank) skips it.
 */
internal class PeriodCheckMapper(val owner: CardPaymentPresenter, val period: String) : Function<PaymentInstallmentViewState, PaymentAction> {
    override fun apply(t: PaymentInstallmentViewState): PaymentAction =
        if (period.isEmpty()) PaymentAction.Noop else owner.interactor.validateExpiry(t.expiryDate, t.selectedBank?.first, period.toInt())
}
