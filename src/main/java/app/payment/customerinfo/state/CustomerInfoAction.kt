/*
 * Names every change the reducer handles: raw data and text input, validation results, and fee or
 * error outcomes.
 */
package app.payment.customerinfo.state

import app.core.mvi.ActionMarker
import app.payment.flow.CustomerInfo
import vn.wellaren.paymentsdk.data.model.BankFee

sealed class CustomerInfoAction {

    class DataAction(val data: CustomerInfo) : CustomerInfoAction()

    class PhoneAction(val phone: String) : CustomerInfoAction()

    class EmailAction(val email: String) : CustomerInfoAction()

    /**
     * The four result actions implement ActionMarker; the validation results return true from
     * isInterrupted, and the fee and error results return false.
     */
    class PhoneValidAction(val flag: Boolean) : CustomerInfoAction(), ActionMarker {

        override fun isInterrupted() = true
    }

    class EmailValidAction(val validity: Boolean) : CustomerInfoAction(), ActionMarker {

        override fun isInterrupted() = true
    }

    class FeesLoadedAction(val bankFees: List<BankFee>) : CustomerInfoAction(), ActionMarker {

        override fun isInterrupted() = false
    }

    class ErrorAction(val throwable: Throwable) : CustomerInfoAction(), ActionMarker {

        override fun isInterrupted() = false
    }
}
