/*
 * Drives the payment confirm screen as an MVI presenter, turning each view event stream into
 * PaymentAction streams that update a store. The store's state holds the persisted Finish request
 * and the last payment response. A Next click sends the initial enrollment; later authentication,
 * OTP and CVV events run a validation enrollment, which reads the previous response from the
 * store. Fee updates go through the fee endpoint and come back both as a direct action and through
 * PaymentInteractor.feeUpdates. The store is created in init and must exist before bind
 * subscribes.
 */
package app.payment.checkout

import app.core.mvi.BasePresenter
import app.core.mvi.Store
import payment.confirm.PaymentAction
import payment.confirm.PaymentConfirmModel
import payment.confirm.PaymentConfirmViewState
import app.payment.flow.Finish
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import vn.wellaren.core.service.EncryptionService
import vn.wellaren.core.service.ProgressService
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.AuthenticationInfo
import vn.wellaren.paymentsdk.data.model.BankFee
import vn.wellaren.paymentsdk.data.model.EnrollAction
import vn.wellaren.paymentsdk.data.model.PaymentFeeRequest
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.data.model.ProcessingInfo

class PaymentPresenter(
    reducer: PaymentConfirmModel,
    val progressService: ProgressService,
    private val interactor: PaymentInteractor,
    private val paymentOption: PaymentOption
) : BasePresenter<PaymentConfirmView, PaymentConfirmViewState, PaymentAction>() {

    /**
     * Resolved from the SDK core component on first use, which is the first non-empty CVV.
     */
    internal val encryptionService: EncryptionService by lazy { WellarenPaymentSDK.getCoreComponent().encryptionService }

    init {
        this.store = Store.factory.create(reducer, PaymentConfirmViewState.initialState)
    }

    override fun bind(view: PaymentConfirmView) {
        super.bind(view)

        // Only the first Finish is persisted; once the state holds one, further emissions are
        // dropped.
        val finishAction = view.observeFinish()
            .filter { store.state.finish == null }
            .map(WrapperMapper)

        // switchMapSingle disposes an enrollment still running when Next is clicked again, so only
        // the latest click's result arrives.
        val nextAction = view.observeNextClicks()
            .switchMapSingle {
                // Throws, ending the stream with an error, if Next arrives before a Finish is
                // stored.
                val request = requireNotNull(store.state.finish)
                val orderResponse = request.preOrderResponse
                    .copy(itemCode = paymentOption.itemCode)

                val cardInfo = request.cardInfo.copy(onUsBankCode = request.bankFee.onUsBankCode)
                // The first call asks for consumer authentication, plus token creation when the
                // card is to be saved; no authentication or installment info is sent yet.
                val requestActions = if (request.cardInfo.requireSaveCard) {
                    listOf(EnrollAction.CONSUMER_AUTHENTICATION, EnrollAction.TOKEN_CREATE)
                } else listOf(EnrollAction.CONSUMER_AUTHENTICATION)
                interactor
                    .enroll(
                        orderResponse = orderResponse,
                        method = request.method,
                        contactInfo = request.contactInfo,
                        cardInfo = cardInfo,
                        bankFee = request.bankFee,
                        tokenizationInfo = request.tokenizationInfo,
                        authenticationInfo = null,
                        processingInfo = ProcessingInfo(requestActions),
                        installmentInfo = null
                    )
                    .compose(progressService.applySingleLoading())
            }
            .observeOn(AndroidSchedulers.mainThread())

        // flatMapSingle keeps overlapping fee requests running, so their results can arrive out of
        // order.
        val feeAction = view.observeUpdateFee()
            .flatMapSingle {
                val request = requireNotNull(store.state.finish)
                val feeRequest = PaymentFeeRequest(
                    request.cardInfo.bankCode,
                    request.cardInfo.cardType,
                    request.preOrderResponse.cashAmount,
                    paymentOption.itemCode,
                    request.cardInfo.cardPrefix,
                    it.toInt(),
                    request.cardInfo.cardCode,
                    request.method.type,
                    paymentOption.transactionType.value,
                    paymentOption.shopId
                )
                // onErrorReturn sits last, so failures from the fee call, FeeMapper and
                // BankFeeMapper all become an action through ThrowableMapper.
                interactor.paymentRepo
                    .getPaymentFee(feeRequest)
                    .map(FeeMapper(interactor, feeRequest))
                    .flatMap(BankFeeMapper(this, request))
                    .compose(progressService.applySingleLoading())
                    .onErrorReturn(ThrowableMapper)
            }
            .observeOn(AndroidSchedulers.mainThread())

        // Emits AuthenticationResultAction at once, then the enrollment result; Observable.just
        // snapshots the store state when the event arrives, and AuthenticationFlow reads Finish
        // from that snapshot.
        val enrollPaymentAction = view.observeEnrollPayment()
            .flatMap { (authenticationType, reference, detail) ->
                Observable.just(store.state)
                    .switchMapSingle(AuthenticationFlow(this, authenticationType, reference, detail))
                    .startWith(PaymentAction.AuthenticationResultAction(authenticationType, reference, detail))
            }
            .observeOn(AndroidSchedulers.mainThread())


        // Same shape as the authentication stream, with SubmitOtpAction emitted first and OtpFlow
        // making the call.
        val finishOtpAction = view.observeFinishOtp()
            .flatMap { otp ->
                Observable.just(store.state)
                    .switchMapSingle(OtpFlow(this, otp))
                    .startWith(PaymentAction.SubmitOtpAction(otp))
            }
            .observeOn(AndroidSchedulers.mainThread())

        // Has no observeOn, so it is delivered on whichever thread ran FeeMapper.
        val feeSelectedAction = interactor.feeUpdates
            .hide()
            .map(FeeSelectedMapper)

        // Empty input is dropped; encrypt runs eagerly for the startWith action before the Single
        // starts, while the raw CVV goes to EncryptCvvMapper.
        val cvvAction = view.observeCvv()
            .filter(NonEmptyPredicate)
            .flatMap { cvv ->
                Observable.just(store.state)
                    .switchMapSingle(EncryptCvvMapper(this, cvv))
                    .startWith(PaymentAction.CvvInputAction(encryptionService.encrypt(cvv)))
            }
            .observeOn(AndroidSchedulers.mainThread())

        // Hands all seven streams to the base class, passing view.render as the render function.
        bindActions(
            actions = listOf(
                finishAction,
                feeSelectedAction,
                nextAction,
                feeAction,
                finishOtpAction,
                enrollPaymentAction,
                cvvAction
            ),
            func = { view.render(it) }
        )
    }

    /**
     * Builds the second-step enrollment that validates authentication: AuthenticationFlow passes
     * reference and detail, OtpFlow passes an OTP, and parameters left unset stay null.
     */
    fun buildEnrollment(
        authenticationType: Int?,
        request: Finish,
        otp: String? = null,
        reference: String? = null,
        detail: String? = null
    ): Single<PaymentAction> {
        // Reads the live store state, not the snapshot the flows received; before any enrollment
        // response it is null, so the fields taken from it below are null, except
        // tokenizationInfo, which falls back to the Finish request's.
        val currentState = store.state.paymentResponse

        // VALIDATE_CONSUMER_AUTHENTICATION replaces the first call's CONSUMER_AUTHENTICATION, with
        // TOKEN_CREATE added under the same save-card rule.
        val requestActions: List<EnrollAction> = if (request.cardInfo.requireSaveCard) {
            listOf(EnrollAction.VALIDATE_CONSUMER_AUTHENTICATION, EnrollAction.TOKEN_CREATE)
        } else listOf(EnrollAction.VALIDATE_CONSUMER_AUTHENTICATION)

        val processingInfo = ProcessingInfo(requestActions, currentState?.bankDepositCode)
        val authenticationInfo = AuthenticationInfo(
            reference,
            detail,
            request.cardInfo.cardHolderName,
            otp,
            currentState?.secureInfo?.originAuthType,
            authenticationType,
            currentState?.secureInfo?.authReferenceID
        )
        // Same item code and on-us bank code overrides as the first call in bind.
        val orderResponse = request.preOrderResponse.copy(itemCode = paymentOption.itemCode)
        val cardInfo = request.cardInfo.copy(onUsBankCode = request.bankFee.onUsBankCode)
        return interactor.enroll(
            orderResponse = orderResponse,
            method = request.method,
            contactInfo = request.contactInfo,
            cardInfo = cardInfo,
            bankFee = request.bankFee,
            tokenizationInfo = currentState?.tokenizationInfo ?: request.tokenizationInfo,
            authenticationInfo = authenticationInfo,
            processingInfo = processingInfo,
            installmentInfo = currentState?.installmentInfo
        )
    }

    private object WrapperMapper : Function<Finish, PaymentAction> {

        override fun apply(wrapper: Finish): PaymentAction {
            return PaymentAction.PersistAction(wrapper)
        }

    }

    private object FeeSelectedMapper : Function<Pair<Int, BankFee>, PaymentAction> {
        override fun apply(pair: Pair<Int, BankFee>): PaymentAction {
            return PaymentAction.SetBankFeeAction(pair.first, pair.second)
        }
    }

    /**
     * Whitespace-only input still passes.
     */
    private object NonEmptyPredicate : Predicate<String> {
        override fun test(t: String): Boolean {
            return t.isNotEmpty()
        }
    }

}
