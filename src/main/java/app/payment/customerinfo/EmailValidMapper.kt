/*
 * Wraps an email-validity boolean in an EmailValidAction, as an RxJava Function usable in map.
 */
package app.payment.customerinfo

import app.payment.customerinfo.state.CustomerInfoAction
import io.reactivex.functions.Function

object EmailValidMapper : Function<Boolean, CustomerInfoAction.EmailValidAction> {
    override fun apply(isValid: Boolean): CustomerInfoAction.EmailValidAction {
        return CustomerInfoAction.EmailValidAction(isValid)
    }

}
