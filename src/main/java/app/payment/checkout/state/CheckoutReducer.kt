/*
 * Folds each PaymentAction into a new PaymentInstallmentViewState by copying the current state
 * with the values the action carries, so state is never changed in place. A pre-order load builds
 * card input fields only when there is exactly one bank with exactly one card setting. The card
 * form action replaces the bank, the fields and the periods, and the change actions store a value
 * and, where given, its validity flag. A date change also marks the other date check, or the CVV
 * check, as passed when that field is not part of the current form.
 */
package app.payment.checkout.state

import app.core.mvi.Store

import vn.wellaren.paymentsdk.data.model.InputCardField
import vn.wellaren.paymentsdk.data.model.InputField

/**
 * Holds no fields, so the same action and state always give the same result.
 */
class CheckoutReducer :
    Store.Reducer<PaymentAction, PaymentInstallmentViewState> {

    /**
     * Returns a copied state for every action, reading nothing but the action, the current state
     * and the field kinds derived below.
     */
    override fun reduce(
        action: PaymentAction,
        currentState: PaymentInstallmentViewState
    ): PaymentInstallmentViewState {
        // Reduces the form's fields to their InputField kinds for the date branches; for example,
        // on a form without CARD_CVV an IssueDateChanged sets isCvvValid to true.
        val inputFields = currentState.inputFields.map { it.inputField }

        // The when is exhaustive over the sealed PaymentAction, so a new subclass fails to compile
        // until it gets a branch; the last branch returns the state unchanged for loads, errors,
        // bank selection and similar actions.
        return when (action) {

            is PaymentAction.PreOrderLoaded -> {
                // A bank is picked only when the method lists exactly one; with zero, two or more
                // banks it stays null and no card fields are built.
                val bank = action.paymentMethod.banks.let {
                    if (it.size == 1) it.first() else null
                }
                val orderResponse = action.orderResponse

                val paymentMethod = action.paymentMethod

                val listCardSettings = bank?.cardSettings

                // Fields come from the first card setting only when it is the only one; one bank
                // with two card settings gives an empty list.
                val cardFields = if (bank != null && listCardSettings != null && listCardSettings.size == 1) {
                    InputCardField.get(
                        listCardSettings.first().bankSettings,
                        listCardSettings.first().requiredBankSettings
                    )
                } else {
                    // This empty list still replaces any fields already in the state.
                    emptyList()
                }

                // Only the order, the method and the input fields change; the single bank found
                // above is not stored as selectedBank.
                currentState.copy(
                    orderResponse = orderResponse,
                    paymentMethod = paymentMethod,
                    inputFields = cardFields
                )
            }

            is PaymentAction.BanksLoaded ->
                currentState.copy(
                    banks = action.banks,
                    cache = action.cache
                )

            is PaymentAction.CardFormShown ->
                currentState.copy(
                    selectedBank = action.bankWithLogo,
                    inputFields = action.inputFields,
                    period = action.period,
                    periods = action.bankWithLogo?.first?.getPeriods() ?: emptyList(),
                    isPaymentInternalSupported = action.rememberCard ?: currentState.isPaymentInternalSupported
                )

            is PaymentAction.CardNumberChanged ->
                currentState.copy(cardNumber = action.cardNumber)

            is PaymentAction.CardholderNameChanged ->
                currentState.copy(holderName = action.name, isHolderNameValid = action.valid)

            is PaymentAction.IssueDateChanged ->
                currentState.copy(
                    issueDate = action.issueDate,
                    isExpiryDateValid =
                        if (!inputFields.contains(InputField.CARD_EXPIRATION_DATE))
                            true
                        else currentState.isExpiryDateValid,
                    isCvvValid =
                        if (!inputFields.contains(InputField.CARD_CVV))
                            true
                        else currentState.isCvvValid
                )

            is PaymentAction.ExpiryDateChanged ->
                currentState.copy(
                    expiryDate = action.expiryDate,
                    isIssueDateValid =
                        if (
                            !inputFields.contains(
                                InputField.CARD_ISSUANCE_DATE
                            )
                        )
                            true
                        else currentState.isIssueDateValid
                )

            is PaymentAction.CvvChanged ->
                currentState.copy(cvv = action.cvv, isCvvValid = action.valid)

            is PaymentAction.PeriodChanged ->
                currentState.copy(period = action.period)

            is PaymentAction.PhoneChanged ->
                currentState.copy(phone = action.phone, isPhoneValid = action.valid)

            is PaymentAction.EmailChanged ->
                currentState.copy(email = action.email, isEmailValid = action.valid)

            is PaymentAction.PageSelected,
            PaymentAction.Submit,
            PaymentAction.Back,
            PaymentAction.Retry,
            PaymentAction.Confirm ->
                currentState.copy(isExpiryDateValid = false)

            // Refresh sets back to true the expiry flag that the navigation branch above sets to
            // false.
            PaymentAction.Refresh ->
                currentState.copy(isExpiryDateValid = true)

            // Dismiss and Close clear the issue-date flag, and Verify below sets it back to true.
            PaymentAction.Dismiss,
            PaymentAction.Close ->
                currentState.copy(isIssueDateValid = false)

            PaymentAction.Verify ->
                currentState.copy(isIssueDateValid = true)

            is PaymentAction.Ignore ->
                currentState.copy(isPaymentInternalSupported = false)

            is PaymentAction.BankFeesLoaded,
            is PaymentAction.ErrorOccurred,
            is PaymentAction.PeriodsLoaded,
            is PaymentAction.BankSelected,
            is PaymentAction.BankDeselected,
            is PaymentAction.BankCardNameChanged,
            PaymentAction.Noop,
            PaymentAction.Reset,
            is PaymentAction.BankCardChanged,
            PaymentAction.Cancel ->
                currentState

        }
    }
}
