/*
 * Defines the actions fed to CheckoutReducer as one sealed hierarchy, with data-carrying actions
 * as classes and parameterless ones as singleton objects. The reducer therefore matches the
 * objects by equality and the classes by type. Each ActionMarker implementation hard-codes its
 * isInterrupted answer. Page, navigation and confirmation actions such as Submit, Back, Dismiss,
 * Verify and Ignore return true, while loads, bank changes, errors, Cancel, Reset and Noop return
 * false.
 */
package app.payment.checkout.state

import android.graphics.Bitmap

import java.util.HashMap

import app.core.mvi.ActionMarker

import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.BankFee
import vn.wellaren.paymentsdk.data.model.CardSetting
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.InputCardField
import vn.wellaren.paymentsdk.data.model.PaymentMethod

/**
 * Every action the checkout reducer receives. Actions that also implement ActionMarker report
 * through isInterrupted whether they count as user actions; the input-change actions and the load
 * actions without the marker do not implement it.
 */
sealed class PaymentAction {

    /**
     * Carries the payment method and the pre-order response; the reducer builds the card input
     * fields from the method's banks.
     */
    class PreOrderLoaded(
        val paymentMethod: PaymentMethod,
        val orderResponse: CreatePreOrderResponse
    ) : PaymentAction()

    /**
     * fee is a plain constructor parameter, not a property, so it cannot be read from the action.
     */
    class BankSelected(val bank: Bank, fee: Double) : PaymentAction(),
        ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    class BankDeselected(val bank: Bank, fee: Double) : PaymentAction(),
        ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    class BankFeesLoaded(val bankFees: List<BankFee>) : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    class PageSelected(val page: Int) : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = true
    }

    object Submit : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = true
    }

    object Confirm : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = true
    }

    object Back : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = true
    }

    object Retry : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = true
    }

    object Refresh : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = true
    }

    /**
     * Unlike the other navigation-like objects, Cancel returns false, and the reducer leaves the
     * state unchanged for it.
     */
    object Cancel : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    object Dismiss : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = true
    }

    object Close : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = true
    }

    object Verify : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = true
    }

    class ErrorOccurred(val throwable: Throwable) : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    /**
     * Only cardNumber is exposed; bankCode is a plain constructor parameter.
     */
    class BankCardChanged(bankCode: String, val cardNumber: String) : PaymentAction(),
        ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    class BankCardNameChanged(val bankName: String, val cardNumber: String) : PaymentAction(),
        ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    object Reset : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    /**
     * banks pairs each bank with an optional logo; cache maps a string key to an Int paired with a
     * CardSetting. The reducer stores both as given.
     */
    class BanksLoaded(
        val banks: List<Pair<Bank, Bitmap?>>,
        val cache: HashMap<String, Pair<Int, CardSetting>>
    ) : PaymentAction()

    /**
     * When bankWithLogo is null, the reducer sets an empty period list. A null rememberCard keeps
     * the earlier isPaymentInternalSupported, and period defaults to an empty string.
     */
    class CardFormShown(
        val bankWithLogo: Pair<Bank, Bitmap?>?,
        val inputFields: List<InputCardField>,
        val rememberCard: Boolean? = null,
        val period: String = ""
    ) : PaymentAction()

    class CardNumberChanged(val cardNumber: String) : PaymentAction()

    /**
     * valid is worked out by the sender and stored as is, and the same holds for the CVV, phone
     * and email actions.
     */
    class CardholderNameChanged(val name: String, val valid: Boolean) : PaymentAction()

    /**
     * Carries no validity flag; the reducer leaves isIssueDateValid as it was and only changes the
     * expiry and CVV flags.
     */
    class IssueDateChanged(val issueDate: String) : PaymentAction()

    /**
     * The reducer leaves isExpiryDateValid as it was and sets isIssueDateValid to true only when
     * the form has no issuance-date field.
     */
    class ExpiryDateChanged(val expiryDate: String) : PaymentAction()

    class CvvChanged(val cvv: String, val valid: Boolean) : PaymentAction()

    class PeriodChanged(val period: String) : PaymentAction()

    /**
     * The reducer ignores this action, so periods in the state come only from CardFormShown.
     */
    class PeriodsLoaded(val periods: List<String>) : PaymentAction(),
        ActionMarker {
        override fun isInterrupted(): Boolean = false
    }

    class PhoneChanged(val phone: String, val valid: Boolean) : PaymentAction()

    class EmailChanged(val email: String, val valid: Boolean) : PaymentAction()

    /**
     * In the reducer this sets isPaymentInternalSupported to false.
     */
    object Ignore : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = true
    }

    /**
     * Both the reducer and isInterrupted treat this as doing nothing.
     */
    object Noop : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }
}
