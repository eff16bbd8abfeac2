/*
 * Turns each PaymentAction into the next PaymentCard state. Every branch returns either
 * currentState itself or a copy of it with a few fields replaced. Field-change actions write their
 * string into the matching field, with CvvChanged applied only to CreditCard and IssueDateChanged
 * only to DomesticCard. Four actions write isStateValid: FormValidated, Selected, FieldsUpdated
 * and BankSelected. BankSelected keeps the old flag only when the field list is unchanged.
 */
package app.card.state

import app.core.mvi.Store
import app.transfer.di.sameElements
import vn.wellaren.paymentsdk.data.model.InputCardField

class PaymentReducer : Store.Reducer<PaymentAction, PaymentCard> {
    /**
     * when is used as an expression over a sealed class, so it must cover every PaymentAction
     * subclass.
     */
    override fun reduce(action: PaymentAction, currentState: PaymentCard):PaymentCard {
        return when (action) {
            is PaymentAction.Initialize -> {
                // With one bank, for example [A], A is preselected. With zero banks or with [A,
                // B], no bank is chosen.
                val defaultBank = if (action.wrapper.method.banks.size == 1) {
                    action.wrapper.method.banks.first()
                } else {
                    null
                }
                currentState.copy(
                    wrapper = action.wrapper,
                    selectedBank = { defaultBank },
                    inputFields = defaultBank?.let {
                        // A null cardSettings fails the == 1 check, and so do two or more
                        // settings; both cases give an empty list. The elvis fallback covers a
                        // null defaultBank.
                        if (it.cardSettings?.size == 1) {
                            InputCardField.get(
                                it.cardSettings.first().bankSettings,
                                it.cardSettings.first().requiredBankSettings
                            )
                        } else {
                            emptyList()
                        }
                    } ?: emptyList()
                )
            }

            is PaymentAction.CardEntered -> {
                // Returns the same instance, so no field changes.
                currentState
            }

            is PaymentAction.BankSelected -> {
                // The bank and the field list are replaced even when the bank is null, and
                // selectedBank holds a lambda that returns the bank.
                currentState.copy(
                    selectedBank = { action.bank },
                    inputFields = action.inputFields,
                    // the validity flag only survives when the input fields did not change
                    isStateValid =  if (
                        action.inputFields.sameElements(currentState.inputFields)
                    ) {
                        currentState.isStateValid
                    } else {
                        // After this reset, the flag stays false until a later FormValidated,
                        // Selected or FieldsUpdated action sets it again.
                        false
                    }
                    )
            }

            is PaymentAction.BanksLoaded -> {
                // Banks and cache are always replaced together, never merged with the previous
                // values.
                currentState.copy(banks = action.banks, cache = action.cache)
            }

            is PaymentAction.CardNumberChanged -> {
                currentState.copy(cardNumber = action.cardNumber)
            }

            is PaymentAction.FieldsUpdated -> {
                // The previous isStateValid is discarded; FieldsUpdated(fields, true) marks the
                // state valid whatever it was before.
                currentState.copy(inputFields = action.inputFields, isStateValid = action.keepInput)
            }
            is PaymentAction.NameChanged -> {
                currentState.copy(holderName = action.name)
            }
            is PaymentAction.BankCardEntered -> {
                currentState
            }

            is PaymentAction.Reset -> {
                currentState
            }

            is PaymentAction.Dismiss -> {
                currentState
            }

            is PaymentAction.CvvChanged -> {
                // This when covers both PaymentCard subclasses. A DomesticCard comes back
                // unchanged, so its cvv input is dropped.
                when (currentState) {
                    is PaymentCard.CreditCard -> {
                        currentState.copy(cvv = action.cvv)
                    }

                    is PaymentCard.DomesticCard -> {
                        currentState
                    }
                }
            }
            is PaymentAction.IssueDateChanged -> {
                // The issue date is written to issueDate, and only on DomesticCard. On
                // CreditCard it is dropped.
                when (currentState) {
                is PaymentCard.CreditCard ->{
                    currentState
                }
                is PaymentCard.DomesticCard ->{
                    currentState.copy(
                        issueDate = action.issueDate
                    )
                }
                }
            }
            is PaymentAction.ExpiryDateChanged -> {
                // The expiry date is written to expiryDate, for both card kinds.
                currentState.copy(
                    expiryDate = action.expiryDate
                )
            }
            is PaymentAction.PhoneChanged -> {
                currentState.copy(
                    phone = action.phone
                )
            }
            is PaymentAction.EmailChanged -> {
                currentState.copy(
                    email = action.email
                )
            }
            is PaymentAction.ShowImage -> {
                // A null image is stored as a lambda that returns null, which replaces any earlier
                // logo.
                currentState.copy(
                    lastSelectedBankLogo = { action.image }
                )
            }
            is PaymentAction.FormValidated -> {
                // isStateValid is set straight from the form's validity flag.
                currentState.copy(
                    isStateValid = action.isValid
                )
            }
            is PaymentAction.SetEnabled -> {
                currentState.copy(
                    enableSaveCardOption = action.enabled
                )
            }

            is PaymentAction.Selected -> {
                // Sets the same flag as FormValidated, so the two actions overwrite each other.
                currentState.copy(
                    isStateValid = action.selected
                )
            }

            is PaymentAction.FeesLoaded, is PaymentAction.Failed, is PaymentAction.IssueDateValidated, is PaymentAction.ExpiryDateValidated, is PaymentAction.PhoneValidated, is PaymentAction.CvvValidated, is PaymentAction.EmailValidated,is PaymentAction.NameValidated-> {
                // Listing these subclasses explicitly, with no else branch, means a newly added
                // PaymentAction fails to compile here until it is handled.
                currentState
            }
        }
    }
}
