/*
 * Declares the screen's event streams, which the presenter turns into actions, plus render for
 * each new state.
 */
package app.payment.ui.method

import app.core.mvi.BaseView
import io.reactivex.Observable
import payment.selection.state.PaymentState
import vn.wellaren.model.Order
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.SelectPaymentMethodItem

interface PaymentMethodView : BaseView {
    /**
     * Each emission pairs the raw method list with its order; the presenter filters the list and
     * passes the pair on in LoadedMethods.
     */
    fun paymentMethods(): Observable<Pair<List<PaymentMethod>, Order>>
    fun itemSelections(): Observable<Pair<Int, SelectPaymentMethodItem>>
    fun dismissClicks(): Observable<Boolean>
    fun cancelClicks(): Observable<Boolean>
    fun itemDeselections(): Observable<Pair<Int, SelectPaymentMethodItem>>
    /**
     * Each pair carries the outer position and the item, which the presenter casts to ItemToken.
     */
    fun tokenRemoveRequests(): Observable<Pair<Int, SelectPaymentMethodItem>>
    fun closeClicks(): Observable<Boolean>

    fun render(state: PaymentState)
}
