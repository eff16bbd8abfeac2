/*
 * Wraps a list of bank fees in a FeesLoadedAction; the fragment reads only the first fee.
 */
package app.payment.customerinfo

import app.payment.customerinfo.state.CustomerInfoAction
import io.reactivex.functions.Function
import vn.wellaren.paymentsdk.data.model.BankFee

object FeesMapper : Function<List<BankFee>, CustomerInfoAction.FeesLoadedAction> {
    override fun apply(fees: List<BankFee>): CustomerInfoAction.FeesLoadedAction {
        return CustomerInfoAction.FeesLoadedAction(fees)
    }
}
