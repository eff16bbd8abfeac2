/*
 * Wraps a phone-validity boolean in a PhoneValidAction, as an RxJava Function usable in map.
 */
package app.payment.customerinfo

import app.payment.customerinfo.state.CustomerInfoAction
import io.reactivex.functions.Function

object PhoneValidMapper : Function<Boolean, CustomerInfoAction.PhoneValidAction> {

    override fun apply(isValid: Boolean): CustomerInfoAction.PhoneValidAction {
        return CustomerInfoAction.PhoneValidAction(isValid)
    }

}
