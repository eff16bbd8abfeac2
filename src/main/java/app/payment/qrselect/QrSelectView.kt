/*
 * Declares the event streams that QrSelectPresenter subscribes to and the render callback it
 * pushes each state into.
 */
package app.payment.qrselect

import app.core.mvi.BaseView
import app.payment.flow.InputPaymentInfo as PaymentInfo
import ui.qrcode.state.QrSelectState
import io.reactivex.Observable
import kotlin.Pair
import vn.wellaren.paymentsdk.data.model.SupportedQR

interface QrSelectView : BaseView {

    fun backClicks(): Observable<Boolean>

    fun closeClicks(): Observable<Boolean>

    fun observePaymentInfo(): Observable<PaymentInfo>

    /**
     * The first value is the QR index, which the presenter uses as the sparseArray key.
     */
    fun qrSelections(): Observable<Pair<Int, SupportedQR>>

    fun render(state: QrSelectState)

    fun providerSelections(): Observable<Int>
}
