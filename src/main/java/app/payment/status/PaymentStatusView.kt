/*
 * Contract between dialog and presenter: the dialog renders states and supplies streams that start
 * the countdown and request order info.
 */
package app.payment.status

import app.core.mvi.BaseView
import app.orderinfo.state.OrderInfoViewState
import io.reactivex.Observable
import vn.wellaren.paymentsdk.data.model.PendingTransaction

interface PaymentStatusView : BaseView {

    fun renderState(state: OrderInfoViewState)

    val orderInfoIntents: Observable<Pair<PendingTransaction, String>>

    val tickingIntents: Observable<Boolean>
}
