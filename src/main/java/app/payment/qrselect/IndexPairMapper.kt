/*
 * Pairs an index with the list element at that position; an index outside the list throws
 * IndexOutOfBoundsException.
 */
package app.payment.qrselect

import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.SupportedApp

internal class IndexPairMapper(
    private val list: List<SupportedApp>,
) : Function<Int, Pair<Int, SupportedApp>> {
    override fun apply(index: Int) =
        index to list[index]

}
