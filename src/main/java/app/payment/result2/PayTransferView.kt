package app.payment.result2

import android.graphics.Bitmap
import app.core.mvi.BaseView
import app.payment.transfer.state.PayTransferViewState
import io.reactivex.Observable
import kotlin.Pair

interface PayTransferView : BaseView {
    fun observeLoading(): Observable<Boolean>

    /**
     * Each emission pairs a Boolean flag with a Bitmap to show alongside it.
     */
    fun observeResult(): Observable<Pair<Boolean, Bitmap>>

    fun render(state: PayTransferViewState)

    fun observeCancelable(): Observable<Boolean>

    fun observeClosable(): Observable<Boolean>
}
