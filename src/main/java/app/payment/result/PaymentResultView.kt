/*
 * Contract the presenter binds to: a result stream, a countdown trigger stream, and render for
 * reduced states.
 */
package app.payment.result

import app.payment.flow.Result as PaymentResult
import app.core.mvi.BaseView
import app.view.state.ViewState
import io.reactivex.Observable

interface PaymentResultView : BaseView {

    fun observeTicking(): Observable<Boolean>

    fun observeResult(): Observable<PaymentResult>

    fun render(state: ViewState)
}
