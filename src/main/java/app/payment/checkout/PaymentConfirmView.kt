package app.payment.checkout

import app.payment.flow.PaymentRequest
import app.core.mvi.BaseView
import payment.confirm.PaymentConfirmState
import io.reactivex.Observable
import vn.wellaren.paymentsdk.data.model.AuthenticationType

interface PaymentConfirmView : BaseView {

    fun observeOrder(): Observable<PaymentRequest>
    /**
     * Pairs the authentication type with two strings whose meaning and order are set by whoever
     * emits them.
     */
    fun observeAuthentication(): Observable<Triple<AuthenticationType, String, String>>
    fun observeRedirectUrl(): Observable<String>
    fun observePostData(): Observable<String>
    fun observeResultCode(): Observable<String>
    fun observeLoadingState(): Observable<Boolean>

    fun render(state: PaymentConfirmState)
}
