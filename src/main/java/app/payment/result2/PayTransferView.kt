package app.payment.result2

import android.graphics.Bitmap
import app.core.mvi.BaseView
import app.payment.transfer.state.PayTransferViewState
import io.reactivex.Observable
import kotlin.Pair

interface PayTransferView : BaseView {
    fun observeBackPresses(): Observable<Boolean>

    /**
     * Each save tap pairs whether storage may be written now with a capture of the frame to save.
     */
    fun observeSaveClicks(): Observable<Pair<Boolean, Bitmap>>

    fun render(state: PayTransferViewState)

    fun observeShareClicks(): Observable<Boolean>

    fun observeGuideClicks(): Observable<Boolean>
}
