package app.payment.card.validation

import app.card.state.PaymentCard
import app.core.mvi.BaseView
import app.payment.flow.InputPaymentInfo as PaymentInfo
import io.reactivex.Observable

/**
 * Streams of user input read by the presenter, plus renderState, which it drives.
 */
interface CardInputView : BaseView {

    fun cardNumberChanges(): Observable<String>

    fun cardHolderNameChanges(): Observable<String>

    fun paymentInfoStream(): Observable<PaymentInfo>

    fun issueDateChanges(): Observable<String>

    fun expiryDateChanges(): Observable<String>

    fun cvvChanges(): Observable<String>

    fun customerPhoneChanges(): Observable<String>

    fun customerEmailChanges(): Observable<String>

    fun expirationDateChanges(): Observable<String>

    fun saveCardChanges(): Observable<Boolean>

    fun nextClicks(): Observable<Boolean>

    fun renderState(state: PaymentCard)

    // The names CardFormPresenter reads. The domestic form's expiry field is expirationDateChanges,
    // the credit form's is expiryDateChanges.
    fun paymentInfo(): Observable<PaymentInfo> = paymentInfoStream()

    fun cardNumber(): Observable<String> = cardNumberChanges()

    fun saveCardToggled(): Observable<Boolean> = saveCardChanges()

    fun holderName(): Observable<String> = cardHolderNameChanges()

    fun issueDate(): Observable<String> = issueDateChanges()

    fun expiryDate(): Observable<String> = expirationDateChanges()

    fun creditExpiryDate(): Observable<String> = expiryDateChanges()

    fun creditCvv(): Observable<String> = cvvChanges()

    fun phone(): Observable<String> = customerPhoneChanges()

    fun email(): Observable<String> = customerEmailChanges()

    fun feeRequests(): Observable<Boolean> = nextClicks()

    fun render(state: PaymentCard) = renderState(state)
}

typealias CardFormView = CardInputView
