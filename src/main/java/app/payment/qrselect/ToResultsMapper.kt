/*
 * Wraps a collected list of index-bitmap pairs, null bitmaps included, in a SetBitmapsAction keyed
 * by the requestId fixed at construction.
 */
package app.payment.qrselect

import android.graphics.Bitmap
import ui.qrcode.state.QrSelectAction
import io.reactivex.functions.Function

internal class ToResultsMapper(private val requestId: Int)
    : Function<List<Pair<Int?, Bitmap?>>, QrSelectAction> {

    override fun apply(t: List<Pair<Int?, Bitmap?>>): QrSelectAction {
        return QrSelectAction.SetBitmapsAction(
            key = requestId,
            bitmaps = t,
        )
    }

}
