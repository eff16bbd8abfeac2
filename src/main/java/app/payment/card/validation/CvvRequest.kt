/*
 * Emits the actions for a CVV edit: first the new value, then the result of validating it against
 * the input fields taken from the presenter's store.
 */
package app.payment.card.validation

import app.card.state.PaymentAction
import app.card.state.PaymentCard
import io.reactivex.Observable
import io.reactivex.functions.Function

class CvvRequest(
    private val owner: CardFormPresenter,
    private val cvv: String
) : Function<PaymentCard.CreditCard, Observable<PaymentAction>> {

    override fun apply(state: PaymentCard.CreditCard): Observable<PaymentAction> {
        return Observable
            .fromCallable(CvvValidator(owner.store.getState().inputFields, cvv))
            .map(CvvValidityMapper)
            .startWith(PaymentAction.CvvChanged(cvv))
    }

}
