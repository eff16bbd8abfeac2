/*
 * Contract for the payment confirm screen: it exposes user and flow events as Observables for the
 * presenter to subscribe to, and receives each new PaymentConfirmViewState through render.
 */
package app.payment.checkout

import app.payment.flow.Finish
import app.core.mvi.BaseView
import payment.confirm.PaymentConfirmViewState
import io.reactivex.Observable
import vn.wellaren.paymentsdk.data.model.AuthenticationType

interface PaymentConfirmView : BaseView {

    fun observeFinish(): Observable<Finish>
    fun observeEnrollPayment(): Observable<Triple<AuthenticationType, String, String>>
    fun observeUpdateFee(): Observable<String>
    fun observeFinishOtp(): Observable<String>
    fun observeCvv(): Observable<String>
    fun observeNextClicks(): Observable<Boolean>

    fun render(state: PaymentConfirmViewState)
}
