/*
 * Picks the use case call that handles a newly entered card number, based on the current card
 * state. With more than one bank, the number resolves which bank applies. Otherwise it is checked
 * against the selected bank, and domestic and credit states go to different methods.
 */
package app.payment.card.validation

import app.card.state.PaymentAction
import app.card.state.PaymentCard
import io.reactivex.Observable
import io.reactivex.functions.Function

class CardNumberRequest(
    private val owner: CardFormPresenter,
    private val cardNumber: String
) : Function<PaymentCard, Observable<PaymentAction>> {

    override fun apply(state: PaymentCard): Observable<PaymentAction> {
        return when {
            // For example, two banks take the resolve path even if a bank is already selected. One
            // bank or none takes the selected-bank path.
            state.banks.size > 1 -> {
                owner.interactor.resolveBank(cardNumber, state.selectedBank, state.cache, state.banks, state.lastSelectedBankLogo)
            }
            else -> {
                // With no else branch, this expression is exhaustive only while DomesticCard and
                // CreditCard cover every PaymentCard subtype. A new subtype must be handled here.
                when (state) {
                    is PaymentCard.DomesticCard -> {
                        owner.interactor.checkCardNumber(
                            cardNumber,
                            requireNotNull(state.selectedBank),
                            state.inputFields
                        )
                    }
                    is PaymentCard.CreditCard -> {
                        owner.interactor.validateCardNumber(
                            cardNumber,
                            requireNotNull(state.selectedBank),
                            state.inputFields
                        )
                    }
                }
            }
        }
    }

}
