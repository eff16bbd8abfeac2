/*
 * Sends a payment enrollment to the repository and turns every outcome into a PaymentAction for
 * the presenter's reducer. enroll builds the request, then maps a success to PaymentSuccessAction
 * and maps failures by exception type. As a result, SDK exceptions that ask for an OTP, a web
 * view, a CVV or an installment dialog arrive as ordinary actions rather than stream errors.
 * feeUpdates is a hot channel that FeeMapper writes to and PaymentPresenter reads.
 */
package app.payment.checkout

import payment.confirm.PaymentAction
import app.payment.api.PaymentRepository
import app.transfer.di.logError
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject
import vn.wellaren.core.util.Ln
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.exception.MustFinishException
import vn.wellaren.paymentsdk.data.exception.OtpRequiredException
import vn.wellaren.paymentsdk.data.exception.PaymentInstallmentPeriodNotSupported
import vn.wellaren.paymentsdk.data.exception.PaymentTokenCVVRequiredException
import vn.wellaren.paymentsdk.data.exception.WebViewCollectDataRequiredException
import vn.wellaren.paymentsdk.data.exception.WebViewOpenFormException
import vn.wellaren.paymentsdk.data.exception.WebViewOpenUrlException
import vn.wellaren.paymentsdk.data.exception.WebViewOtpByPostFormException
import vn.wellaren.paymentsdk.data.exception.WebViewPostFormByAccessTokenException
import vn.wellaren.paymentsdk.data.model.AuthenticationInfo
import vn.wellaren.paymentsdk.data.model.BankFee
import vn.wellaren.paymentsdk.data.model.CardInfo
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.CustomerContact
import vn.wellaren.paymentsdk.data.model.EnrollPaymentRequest
import vn.wellaren.paymentsdk.data.model.InstallmentInfo
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentResponse
import vn.wellaren.paymentsdk.data.model.ProcessingInfo
import vn.wellaren.paymentsdk.data.model.TokenizationInfo

class PaymentInteractor(val paymentRepo: PaymentRepository) {

    /**
     * Hot subject of (installment period, fee) pairs with no replay: only subscribers present when
     * FeeMapper emits receive a pair, so the presenter must bind before fees are fetched.
     */
    val feeUpdates: PublishSubject<Pair<Int, BankFee>> = PublishSubject.create<Pair<Int, BankFee>>()

    fun enroll(
        orderResponse: CreatePreOrderResponse,
        method: PaymentMethod,
        contactInfo: CustomerContact,
        cardInfo: CardInfo,
        bankFee: BankFee,
        tokenizationInfo: TokenizationInfo,
        authenticationInfo: AuthenticationInfo?,
        processingInfo: ProcessingInfo?,
        installmentInfo: InstallmentInfo?
    ): Single<PaymentAction> {
        // Built at call time, outside the Single, so an exception here is thrown from enroll
        // itself rather than reaching ErrorMapper; the transaction type comes from the SDK
        // singleton's payment option.
        val request = EnrollPaymentRequest.create(
            orderResponse,
            method.getPaymentMethodType(),
            bankFee.getFeeInfo(),
            cardInfo,
            contactInfo,
            tokenizationInfo,
            WellarenPaymentSDK.getInstance().paymentOption.transactionType,
            authenticationInfo,
            processingInfo,
            installmentInfo
        )
        // onErrorReturn converts any error from the repository call or the success mapper into an
        // action, so the returned Single fails only if ErrorMapper itself throws.
        return paymentRepo.enrollPayment(request)
            .map(PaymentResponseMapper)
            .onErrorReturn(ErrorMapper)
    }

    private object PaymentResponseMapper : Function<PaymentResponse, PaymentAction> {

        override fun apply(response: PaymentResponse): PaymentAction {
            return PaymentAction.PaymentSuccessAction(response)
        }

    }

    private object ErrorMapper : Function<Throwable, PaymentAction> {

        override fun apply(throwable: Throwable): PaymentAction {
            // Every error is logged, including the expected ones that only ask for a further step.
            Ln.logError(throwable)
            // Branches are tried in order and the first matching type wins; anything unmatched
            // becomes PaymentFailedAction.
            return when (throwable) {
                is MustFinishException -> PaymentAction.PaymentMustFinishAction(throwable)
                is OtpRequiredException -> PaymentAction.PaymentRequireOtpAction(throwable)
                is WebViewOpenUrlException -> PaymentAction.PaymentRequireOpenUrlAction(throwable)
                is WebViewOpenFormException -> PaymentAction.PaymentRequireOpenFormAction(throwable)
                is WebViewOtpByPostFormException -> PaymentAction.PaymentRequireOtpByPostFormAction(throwable)
                is WebViewCollectDataRequiredException -> PaymentAction.PaymentCollectDataRequireAction(throwable)
                is WebViewPostFormByAccessTokenException -> PaymentAction.PaymentRequirePostFormByAccessTokenAction(throwable)
                is PaymentInstallmentPeriodNotSupported -> PaymentAction.ShowInstallmentPeriodDialog(throwable)
                is PaymentTokenCVVRequiredException -> PaymentAction.ShowCVVPopup(throwable)
                else -> PaymentAction.PaymentFailedAction(throwable)
            }
        }

    }

}
