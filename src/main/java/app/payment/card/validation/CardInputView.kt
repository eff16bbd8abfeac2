package app.payment.card.validation

import app.card.state.PaymentCard
import app.core.mvi.BaseView
import app.payment.flow.PaymentInfo
import io.reactivex.Observable

/**
 * Streams of user input read by the presenter, plus the outputs it drives: nameValidity,
 * submitEnabled and showState.
 */
interface CardInputView : BaseView {

    fun cardNumberChanges(): Observable<String>

    fun nameChanges(): Observable<String>

    fun bankSelections(): Observable<PaymentInfo>

    fun issueDateChanges(): Observable<String>

    fun expiryDateChanges(): Observable<String>

    fun cvvChanges(): Observable<String>

    fun phoneChanges(): Observable<String>

    fun emailChanges(): Observable<String>

    fun submitClicks(): Observable<String>

    fun nameValidity(): Observable<Boolean>

    fun submitEnabled(): Observable<Boolean>

    fun showState(state: PaymentCard)
}
