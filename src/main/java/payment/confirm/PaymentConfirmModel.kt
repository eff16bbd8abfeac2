/*
 * Turns each PaymentAction into a new PaymentConfirmViewState using data-class copy, so the
 * previous state object is never mutated. Actions wrapping an SDK exception store that exception's
 * paymentResponse together with a fixed responseCode that differs for each action type. Success,
 * must-finish and failure return the current state as is. CVV and bank-fee actions edit the nested
 * finish, so they only take effect after a PersistAction has set it.
 */
package payment.confirm

import app.core.mvi.Store

class PaymentConfirmModel : Store.Reducer<PaymentAction, PaymentConfirmViewState> {

    /**
     * The when is an expression over a sealed class, so adding a new PaymentAction variant fails
     * compilation until a branch is added here.
     */
    override fun reduce(action: PaymentAction, currentState: PaymentConfirmViewState): PaymentConfirmViewState = when (action) {
        is PaymentAction.PersistAction -> currentState.copy(finish = action.finish)

        is PaymentAction.PaymentSuccessAction -> {
            currentState // No state changed.
        }

        is PaymentAction.PaymentMustFinishAction -> {
            currentState // No state changed.
        }

        is PaymentAction.PaymentRequireOtpAction -> {
            // Each exception branch overwrites both paymentResponse and responseCode, so only the
            // latest requested step is kept. Fields such as otp are not cleared.
            currentState.copy(
                paymentResponse = action.exception.paymentResponse,
                responseCode = 9019
            )
        }

        is PaymentAction.PaymentRequireOpenUrlAction -> {
            currentState.copy(
                paymentResponse = action.exception.paymentResponse,
                responseCode = 9027
            )
        }

        is PaymentAction.CvvInputAction -> {
            // If finish is null, the safe call yields null and the CVV is discarded. Inside the
            // copy, currentState.finish is smart-cast to non-null because it is a val.
            currentState.copy(
                finish = currentState.finish?.copy(
                    cardInfo = currentState.finish.cardInfo.copy(cvv = action.cvv)
                )
            )
        }

        is PaymentAction.ShowCVVPopup -> {
            currentState.copy(
                paymentResponse = action.exception.paymentResponse,
                responseCode = 9039
            )
        }

        is PaymentAction.PaymentRequireOpenFormAction -> {
            currentState.copy(
                paymentResponse = action.exception.paymentResponse,
                responseCode = 9028
            )
        }

        is PaymentAction.PaymentRequireOtpByPostFormAction -> {
            currentState.copy(
                paymentResponse = action.exception.paymentResponse,
                responseCode = 9033
            )
        }

        is PaymentAction.PaymentRequirePostFormByAccessTokenAction -> {
            currentState.copy(
                paymentResponse = action.exception.paymentResponse,
                responseCode = 9036
            )
        }

        is PaymentAction.PaymentCollectDataRequireAction -> {
            currentState.copy(
                paymentResponse = action.exception.paymentResponse,
                responseCode = 9035
            )
        }

        is PaymentAction.ShowInstallmentPeriodDialog -> {
            currentState.copy(
                paymentResponse = action.exception.paymentResponse,
                responseCode = 9038
            )
        }

        is PaymentAction.SetBankFeeAction -> {
            // The period and bankFee are set together. For example, installmentPeriod 6 sets
            // finish.cardInfo.period to 6 and replaces bankFee. A null finish stays null.
            currentState.copy(
                finish = currentState.finish?.copy(
                    cardInfo = currentState.finish.cardInfo.copy(
                        period = action.installmentPeriod
                    ),
                    bankFee = action.bankFee
                )
            )
        }

        is PaymentAction.SubmitOtpAction -> {
            // Each submission overwrites the previous otp, and no branch ever resets it to null.
            currentState.copy(
                otp = action.otp
            )
        }

        is PaymentAction.AuthenticationResultAction -> {
            currentState.copy(
                authType = action.authType,
                bankResponseData = action.bankResponseData,
                xmlVerifyData = action.xmlVerifyData
            )
        }

        is PaymentAction.PaymentFailedAction -> {
            // Returning the same instance means the state object keeps its identity for failures.
            currentState // No state changed.
        }
    }

}
