package app.payment.card.validation

import app.card.state.PaymentAction
import app.card.state.PaymentCard
import io.reactivex.Observable
import io.reactivex.functions.Function

class StateToObservableMapper(
    private val owner: CardNumberScope,
    private val cardNumber: String
) : Function<PaymentCard, Observable<PaymentAction>> {

    /**
     * Chooses which interactor check runs on the typed card number, based on the current card
     * state.
     */
    override fun apply(state: PaymentCard): Observable<PaymentAction> {
        return when {
            // With more than one candidate bank the bank must be resolved first, so selectedBank
            // is passed as it is.
            state.banks.size > 1 -> {
                owner.presenter.interactor.resolveBank(cardNumber, state.selectedBank, state.cache, state.banks, state.lastSelectedBankLogo)
            }
            else -> {
                // With zero or one bank, selectedBank must already be set, or requireNotNull
                // throws IllegalArgumentException.
                when (state) {
                    is PaymentCard.DomesticCard -> {
                        owner.presenter.interactor.checkCardNumber(
                            cardNumber,
                            requireNotNull(state.selectedBank),
                            state.inputFields
                        )
                    }
                    is PaymentCard.CreditCard -> {
                        owner.presenter.interactor.validateCardNumber(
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
