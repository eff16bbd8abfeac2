/*
 * Turns any Throwable into an ErrorAction, as an RxJava Function; the fragment shows it in a
 * dialog.
 */
package app.payment.customerinfo

import app.payment.customerinfo.state.CustomerInfoAction
import io.reactivex.functions.Function

object ErrorMapper : Function<Throwable, CustomerInfoAction.ErrorAction> {
    override fun apply(throwable: Throwable): CustomerInfoAction.ErrorAction {
        return CustomerInfoAction.ErrorAction(throwable)
    }
}
