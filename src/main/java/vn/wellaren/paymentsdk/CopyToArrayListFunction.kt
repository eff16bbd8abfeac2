package vn.wellaren.paymentsdk

import io.reactivex.functions.Function

/**
 * Copies any list into a new ArrayList typed to accept nulls, so later code can change it freely.
 */
internal object CopyToArrayListFunction :
    Function<List<Any>, List<Any?>> {
    override fun apply(list: List<Any>): List<Any?> {
        val ret: MutableList<Any?> = ArrayList()
        ret.addAll(list)
        return ret
    }
}
