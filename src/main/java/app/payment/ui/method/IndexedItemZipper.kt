/*
 * Reorders a zipped item and its index into an (index, item) pair.
 */
package app.payment.ui.method

import io.reactivex.functions.BiFunction

object IndexedItemZipper : BiFunction<Any, Int, Pair<Int, Any>> {
    override fun apply(item: Any, index: Int): Pair<Int, Any> {
        return Pair(index, item)
    }
}
