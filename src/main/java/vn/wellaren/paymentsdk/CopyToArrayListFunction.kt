package vn.wellaren.paymentsdk

import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.PaymentMethod

/**
 * Copies the method list into a new ArrayList, so it can be put into a Bundle and changed freely.
 */
internal object CopyToArrayListFunction :
    Function<List<PaymentMethod>, ArrayList<PaymentMethod>> {
    override fun apply(list: List<PaymentMethod>): ArrayList<PaymentMethod> {
        val ret: ArrayList<PaymentMethod> = ArrayList()
        ret.addAll(list)
        return ret
    }
}
