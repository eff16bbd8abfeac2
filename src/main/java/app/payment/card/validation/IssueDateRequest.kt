/*
 * Emits the actions for an issue date edit: first the new text, then a validity action. The text
 * is parsed, passed through IssueDateMapper with the use case, and mapped to a validity action.
 */
package app.payment.card.validation

import app.card.state.PaymentAction
import app.card.state.PaymentCard
import io.reactivex.Observable
import io.reactivex.functions.Function

class IssueDateRequest(
    private val owner: CardFormPresenter,
    private val issueDate: String
) : Function<PaymentCard.DomesticCard, Observable<PaymentAction>> {

    override fun apply(state: PaymentCard.DomesticCard): Observable<PaymentAction> {
        return Observable
            .fromCallable(IssueDateParseTask(issueDate))
            .map(IssueDateMapper(owner.interactor, issueDate))
            .map(IssueDateValidityMapper)
            .onErrorReturn(
                IssueDateErrorMapper(
                    owner.store.getState().inputFields,
                    issueDate
                )
            )
            .startWith(PaymentAction.IssueDateChanged(issueDate))
    }

}
