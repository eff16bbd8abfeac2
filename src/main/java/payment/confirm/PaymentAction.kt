/*
 * Defines the closed set of actions that PaymentConfirmModel folds into PaymentConfirmViewState.
 * Variants that wrap an SDK exception, a success response or a failure also implement ActionMarker
 * and answer isInterrupted. Success, must-finish and failure answer false. Every variant wrapping
 * an exception that asks for a further step (OTP, URL, form, CVV, collected data, installment
 * period) answers true. The remaining plain actions carry user input or selections that the
 * reducer copies into state.
 */
package payment.confirm

import app.payment.flow.Finish
import app.core.mvi.ActionMarker
import vn.wellaren.paymentsdk.data.exception.MustFinishException
import vn.wellaren.paymentsdk.data.exception.OtpRequiredException
import vn.wellaren.paymentsdk.data.exception.PaymentInstallmentPeriodNotSupported
import vn.wellaren.paymentsdk.data.exception.PaymentTokenCVVRequiredException
import vn.wellaren.paymentsdk.data.exception.WebViewCollectDataRequiredException
import vn.wellaren.paymentsdk.data.exception.WebViewOpenFormException
import vn.wellaren.paymentsdk.data.exception.WebViewOpenUrlException
import vn.wellaren.paymentsdk.data.exception.WebViewOtpByPostFormException
import vn.wellaren.paymentsdk.data.exception.WebViewPostFormByAccessTokenException
import vn.wellaren.paymentsdk.data.model.AuthenticationType
import vn.wellaren.paymentsdk.data.model.BankFee
import vn.wellaren.paymentsdk.data.model.PaymentResponse

sealed class PaymentAction {
    /**
     * Replaces the whole stored finish. The CVV and bank-fee actions later edit this value, so it
     * must be dispatched before them or their edits are dropped.
     */
    data class PersistAction(val finish: Finish) : PaymentAction()
    data class PaymentSuccessAction(val paymentResponse: PaymentResponse) : PaymentAction(), ActionMarker {
        override fun isInterrupted() = false
    }
    /**
     * The reducer leaves state untouched for this action, so the exception is not stored anywhere
     * in state.
     */
    data class PaymentMustFinishAction(val exception: MustFinishException) : PaymentAction(), ActionMarker {
        override fun isInterrupted(): Boolean = false
    }
    /**
     * The reducer stores this exception's paymentResponse and a fixed responseCode, as it does for
     * the other true-returning variants below.
     */
    data class PaymentRequireOtpAction(val exception: OtpRequiredException) : PaymentAction(), ActionMarker {
        override fun isInterrupted() = true
    }

    data class PaymentRequireOpenUrlAction(val exception: WebViewOpenUrlException) : PaymentAction(), ActionMarker {
        override fun isInterrupted() = true
    }

    data class ShowCVVPopup(val exception: PaymentTokenCVVRequiredException) : PaymentAction(), ActionMarker {
        override fun isInterrupted() = true
    }

    data class PaymentRequireOpenFormAction(val exception: WebViewOpenFormException) : PaymentAction(), ActionMarker {
        override fun isInterrupted() = true
    }
    data class PaymentRequireOtpByPostFormAction(val exception: WebViewOtpByPostFormException) : PaymentAction(), ActionMarker {
        override fun isInterrupted() = true
    }
    data class PaymentCollectDataRequireAction(val exception: WebViewCollectDataRequiredException) : PaymentAction(), ActionMarker {
        override fun isInterrupted() = true
    }
    data class PaymentRequirePostFormByAccessTokenAction(val exception: WebViewPostFormByAccessTokenException) : PaymentAction(), ActionMarker {
        override fun isInterrupted() = true
    }
    data class ShowInstallmentPeriodDialog(val exception: PaymentInstallmentPeriodNotSupported) : PaymentAction(), ActionMarker {
        override fun isInterrupted() = true
    }

    /**
     * This is a plain class rather than a data class, so equality is by identity. Two actions with
     * the same period and fee are not equal.
     */
    class SetBankFeeAction(val installmentPeriod: Int, val bankFee: BankFee) : PaymentAction()

    class SubmitOtpAction(val otp: String) : PaymentAction()
    class CvvInputAction(val cvv: String) : PaymentAction()
    /**
     * All three values are written into state in one step, overwriting any earlier authentication
     * result.
     */
    class AuthenticationResultAction(
        val authType: AuthenticationType,
        val bankResponseData: String,
        val xmlVerifyData: String
    ) : PaymentAction()
    /**
     * State is left unchanged here. The throwable is not kept in state, and the paymentResponse
     * and responseCode from any earlier step remain.
     */
    data class PaymentFailedAction(val throwable: Throwable) : PaymentAction(), ActionMarker {
        override fun isInterrupted() = false
    }
}
