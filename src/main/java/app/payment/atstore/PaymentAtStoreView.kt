/*
 * Contract the pay-at-store presenter binds to: two click streams that become actions, plus a
 * render callback for states.
 */
package app.payment.atstore

import app.core.mvi.BaseView
import app.transfer.state.TransferState
import io.reactivex.Observable

interface PaymentAtStoreView : BaseView {
    fun closeClicks(): Observable<Boolean>
    fun findStoreClicks(): Observable<Boolean>
    fun render(state: TransferState)
}
