/*
 * Defines the closed set of actions that PaymentReducer switches on to produce the next
 * PaymentCard. Because the class is sealed, the reducer's when can list every subclass without an
 * else branch. Most actions carry one value, from the form or from loaded data, which the reducer
 * copies into state. The Entered, Fees, Failed, Reset, Dismiss and per-field Validated actions
 * pass through the reducer unchanged. Each ActionMarker subclass answers isInterrupted() with a
 * fixed value: true for ShowImage, BankSelected and Selected, and false for all the others.
 */
package app.card.state

import android.graphics.Bitmap
import app.core.mvi.ActionMarker
import app.payment.flow.InputPaymentInfo as PaymentInfo
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.BankFee
import vn.wellaren.paymentsdk.data.model.CardSetting
import vn.wellaren.paymentsdk.data.model.InputCardField

/**
 * Every input the card-payment screen can send to PaymentReducer. Subclasses that also implement
 * ActionMarker report whether they are terminal through isInterrupted().
 */
sealed class PaymentAction {
    /**
     * The reducer preselects a bank only when the wrapped payment method lists exactly one.
     */
    class Initialize(val wrapper: PaymentInfo) : PaymentAction()
    /**
     * The image may be null; the reducer stores it as a lambda in lastSelectedBankLogo.
     */
    class ShowImage(val image: Bitmap?) : PaymentAction(),ActionMarker{
        override fun isInterrupted(): Boolean {
            return true
        }
    }
    /**
     * Each bank is paired with a logo that may be null, and the reducer replaces both the banks
     * and the cache in one copy.
     */
    class BanksLoaded(
        val banks: List<Pair<Bank, Bitmap?>>,
        val cache: HashMap<String, Pair<Int, CardSetting>>
    ) : PaymentAction()
    /**
     * A null bank is still written to state, and the fields in inputFields replace the current
     * ones.
     */
    class BankSelected(
        val bank: Bank?,
        val inputFields: List<InputCardField>
    ) : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean {
            return true
        }
    }

    /**
     * Sets enableSaveCardOption; no other action writes it.
     */
    class SetEnabled(val enabled: Boolean) : PaymentAction()
    /**
     * The field-change actions below are stored as given, and the reducer does not check them.
     */
    class CardNumberChanged(val cardNumber: String) : PaymentAction()
    class NameChanged(val name: String) : PaymentAction()
    class ExpiryDateChanged(val expiryDate: String) : PaymentAction()
    class IssueDateChanged(val issueDate: String) : PaymentAction()
    class PhoneChanged(val phone: String) : PaymentAction()
    class EmailChanged(val email: String) : PaymentAction()
    /**
     * Applied only when the state is a CreditCard.
     */
    class CvvChanged(val cvv: String) : PaymentAction()

    /**
     * Dismiss and Reset return the current state unchanged in the reducer.
     */
    object Dismiss : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean {
            return false
        }
    }

    object Reset : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean {
            return false
        }
    }

    /**
     * Neither bankCode nor cardNumber is written to state by the reducer.
     */
    class BankCardEntered(val bankCode: String, val cardNumber: String) : PaymentAction(),
        ActionMarker {
        override fun isInterrupted(): Boolean {
            return false
        }
    }

    class CardEntered(val cardNumber: String) : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean {
            return false
        }
    }

    /**
     * keepInput becomes isStateValid directly, so FieldsUpdated(fields, false) marks the form
     * invalid.
     */
    class FieldsUpdated(val inputFields: List<InputCardField>, val keepInput: Boolean) :
        PaymentAction()

    /**
     * The fee list is not stored in PaymentCard by the reducer.
     */
    class FeesLoaded(val bankFees: List<BankFee>) : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean {
            return false
        }
    }

    /**
     * The error is not stored in state by the reducer.
     */
    class Failed(val error: Throwable) : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean {
            return false
        }
    }

    class NameValidated(val isValid: Boolean) : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean {
            return false
        }
    }

    /**
     * Non-terminal. PaymentReducer ignores active and message.
     */
    class IssueDateValidated(val isValid: Boolean, val message: Int) : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean {
            return false
        }
    }

    /**
     * The reducer reads neither isValid nor message.
     */
    class ExpiryDateValidated(val isValid: Boolean, val message: Int) : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean {
            return false
        }
    }

    class CvvValidated(val isValid: Boolean) : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean {
            return false
        }
    }

    class PhoneValidated(val isValid: Boolean) : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean {
            return false
        }
    }

    class EmailValidated(val isValid: Boolean) : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean {
            return false
        }
    }

    /**
     * Only FormValidated and the plain field-change actions carry no ActionMarker. FormValidated sets
     * isStateValid in the reducer.
     */
    class FormValidated(val isValid: Boolean) : PaymentAction()
    /**
     * Writes isStateValid just as FormValidated does, so whichever of the two comes last wins.
     */
    class Selected(val selected: Boolean) : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean {
            return true
        }
    }


}
