/*
 * Declares what the card form exposes to CardPaymentPresenter: one observable per field plus bank
 * selections and confirm clicks, and render, which receives each new view state. The presenter
 * never reads the confirm click's Boolean.
 */
package app.payment.card

import app.core.mvi.BaseView
import app.payment.checkout.state.PaymentInstallmentViewState
import app.payment.flow.InputPaymentInfo as PaymentInfo
import io.reactivex.Observable

interface CardPaymentView: BaseView {

    fun bankSelections(): Observable<PaymentInfo>

    fun cardNumberChanges(): Observable<String>

    fun nameChanges(): Observable<String>

    fun issueDateChanges(): Observable<String>

    fun dateChanges(): Observable<String>

    fun cvvChanges(): Observable<String>

    fun periodChanges(): Observable<String>

    fun emailChanges(): Observable<String>

    fun confirmClicks(): Observable<Boolean>

    fun render(data : PaymentInstallmentViewState)

    fun phoneChanges(): Observable<String>

}
