package app.payment.qrselect

import android.graphics.Bitmap
import app.payment.sdk.ui.qrselect.action.QrSelectAction
import io.reactivex.functions.Function

/**
 * Wraps the loaded logos with the request id they answer.
 */
internal class ToResultsMapper(private val requestId: Int)
    : Function<List<Pair<Int?, Bitmap?>>, QrSelectAction.Results> {

    override fun apply(t: List<Pair<Int?, Bitmap?>>): QrSelectAction.Results {
        return QrSelectAction.Results(
            requestId = requestId,
            results = t,
        )
    }

}
