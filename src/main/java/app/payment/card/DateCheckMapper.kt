/*
 * Cross-checks a newly typed expiry date through validateExpiry with the selected bank and the
 * stored installment period; while no period is chosen it returns Noop and the date goes
 * unchecked.
 */
package app.payment.card

import app.payment.checkout.state.PaymentAction
import app.payment.checkout.state.PaymentInstallmentViewState
import io.reactivex.functions.Function

internal class DateCheckMapper(val owner: CardPaymentPresenter, val date: String) : Function<PaymentInstallmentViewState, PaymentAction> {
    override fun apply(t: PaymentInstallmentViewState): PaymentAction {
        return if (t.period.isEmpty()) PaymentAction.Noop
                else owner.interactor.validateExpiry(date, t.selectedBank?.first, t.period.toInt())
    }
}
