/*
 * Declares the card form's inputs as Observables, one per field plus the payment info, the
 * save-card toggle and next clicks, for the presenter to subscribe to. Through render the
 * presenter pushes each PaymentCard state back to the view.
 */
package app.payment.card.validation

import app.card.state.PaymentCard
import app.core.mvi.BaseView
import app.payment.flow.InputPaymentInfo as PaymentInfo
import io.reactivex.Observable

/**
 * Streams of user input read by the presenter, plus render, which it drives.
 */
interface CardFormView : BaseView {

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

    fun render(state: PaymentCard)
}
