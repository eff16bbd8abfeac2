/*
 * Shows a confirmation screen for the card payment request stored in the fragment arguments, and
 * turns user input and authentication results into streams that the presenter subscribes to.
 * onViewCreated fills the card, contact and amount rows once from the arguments. render fills the
 * fee, total and installment rows from each view state. handleAction reacts to presenter actions:
 * OTP, CVV and period pickers push the chosen text into subjects, authentication actions disable
 * the next button and open an authentication screen, and success or must-finish outcomes either
 * end the SDK flow or navigate to a result screen. The next button is enabled again when
 * authentication calls back or when the host activity's intercept hook fires.
 */
package app.payment.checkout

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import app.payment.flow.Finish
import app.payment.flow.Result as PaymentResult
import app.core.mvi.ActionListener
import app.core.mvi.ActionMarker
import app.core.mvi.BaseFragment
import app.core.mvi.Presenter
import app.navigation.PaymentNavigator
import app.payment.card.InstallmentPeriodFragment
import payment.confirm.PaymentAction
import payment.confirm.PaymentConfirmModel
import payment.confirm.PaymentConfirmViewState
import otp.PaymentOtpDialog
import payment.ui.BaseActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import vn.wellaren.core.ext.clicks
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.orZero
import vn.wellaren.core.ext.visible
import vn.wellaren.core.service.ProgressService
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.core.widget.WellarenButton
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.exception.UnsupportedInstallmentPeriodException
import vn.wellaren.paymentsdk.data.model.AuthenticationType
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.ResponseData
import vn.wellaren.paymentsdk.data.model.ResponseObject

/**
 * Acts as view, action listener and authentication callback at once, and passes itself to
 * showAuthentication so that authenticate is called back on this same instance.
 */
class PaymentConfirmFragment : BaseFragment<PaymentConfirmView, PaymentPresenter>(), PaymentConfirmView, ActionListener<PaymentConfirmViewState>, AuthenticationCallback {

    /**
     * Carries the code typed into the OTP dialog to the presenter through observeFinishOtp; as a
     * PublishSubject it drops anything emitted before the presenter subscribes.
     */
    private val finishPaymentWithOtpIntentSubject: PublishSubject<String> by lazy { PublishSubject.create<String>() }

    /**
     * Carries the installment period picked in InstallmentPeriodFragment to the presenter through
     * observeUpdateFee.
     */
    private val updateFeeSubject = PublishSubject.create<String>()

    /**
     * Carries the CVV typed into the CVV dialog to the presenter through observeCvv.
     */
    private val cvvSubject = PublishSubject.create<String>()

    /**
     * Holds authentication results in the order authentication type, url, verify data, matching
     * the Triple built in authenticate.
     */
    private val enrollPaymentSubject: PublishSubject<Triple<AuthenticationType, String, String>> by lazy { PublishSubject.create<Triple<AuthenticationType, String, String>>() }

    override fun getLayoutResId(): Int = R.layout.fragment_payment_confirm

    override val titleResId: Int = R.string.text_confirm_title

    /**
     * throttleFirst passes the first click and drops the rest for one second, so clicks at 0, 400
     * and 1200 ms produce events at 0 and 1200 ms only.
     */
    override fun observeNextClicks(): Observable<Boolean> {
        return requireView().findViewById<WellarenButton>(R.id.btn_next)
            .clicks()
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
    }

    override fun observeEnrollPayment(): Observable<Triple<AuthenticationType, String, String>> {
        // hide() exposes the subject as a plain Observable, so subscribers can read but cannot
        // emit into it.
        return enrollPaymentSubject.hide()
    }

    /**
     * Forwards the authentication outcome to the presenter and re-enables the next button that
     * handleAction disabled before opening authentication.
     */
    override fun authenticate(url: String, xmlVerifyData: String, authType: AuthenticationType) {
        enrollPaymentSubject.onNext(Triple(authType, url, xmlVerifyData))
        enableNextButton()
    }

    override fun observeCvv(): Observable<String> {
        return cvvSubject.hide()
    }

    /**
     * The ProgressService is bound to the host activity, and the interactor and payment option
     * both come from the SDK singletons, so the SDK must be set up before this fragment is
     * created.
     */
    override fun createPresenter(): PaymentPresenter {
        return PaymentPresenter(
            PaymentConfirmModel(),
            ProgressService(hostActivity),
            PaymentInteractor(WellarenPaymentSDK.getCoreComponent().paymentRepository),
            WellarenPaymentSDK.getInstance().paymentOption
        )
    }

    /**
     * Clears all four interaction flags so the button cannot be pressed or focused while
     * authentication is open; enableNextButton sets the same four flags back.
     */
    fun disableNextButton() {
        requireView().findViewById<WellarenButton>(R.id.btn_next).apply {
            isEnabled = false
            isClickable = false
            isFocusable = false
            isFocusableInTouchMode = false
        }
    }

    fun enableNextButton() {
        requireView().findViewById<WellarenButton>(R.id.btn_next).apply {
            isEnabled = true
            isClickable = true
            isFocusable = true
            isFocusableInTouchMode = true
        }
    }

    /**
     * Reads from the arguments on every access instead of caching, and gives null when there are
     * no arguments or the key is absent.
     */
    val finish: Finish?
        get() = arguments?.getParcelable("py_payment_process_finish")

    override fun observeUpdateFee(): Observable<String> {
        return updateFeeSubject.hide()
    }

    override fun observeFinish(): Observable<Finish> {
        // Emits the arguments' request once when subscribed, or nothing when there is none.
        return Observable.fromIterable(listOfNotNull(finish))
    }

    /**
     * Removes the hook so that the activity only reaches this fragment between onResume and
     * onPause.
     */
    override fun onPause() {
        super.onPause()
        (activity as? BaseActivity)?.shouldIntercept = null
    }

    override fun onResume() {
        // While resumed, the activity's intercept hook re-enables the next button and then returns
        // true to the activity.
        super.onResume()
        (activity as? BaseActivity)?.shouldIntercept = {
            enableNextButton()
            true
        }
    }

    /**
     * All rows are filled only when the arguments hold a request; otherwise the layout keeps its
     * defaults.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        finish?.let { paymentRequest ->
            requireView().findViewById<WellarenTextView>(R.id.tv_card_type_description)
                .text = paymentRequest.method.supportMethod?.localizedName

            requireView().findViewById<WellarenTextView>(R.id.tv_card_number_description)
                .text = paymentRequest.cardInfo.maskedCardNumber

            // TextUtils.isEmpty is true for both null and "", so either value hides the card
            // holder row.
            if (TextUtils.isEmpty(paymentRequest.cardInfo.cardHolderName)) {
                gone(requireView().findViewById(R.id.rl_card_holder_name))
            } else {
                requireView().findViewById<WellarenTextView>(R.id.tv_card_holder_name_description)
                    .text = paymentRequest.cardInfo.cardHolderName
                visible(requireView().findViewById(R.id.rl_card_holder_name))
            }

            // The row set depends on the method. International cards show the expiry row, and
            // installments also show the period row, which render later checks. Domestic cards
            // show the issuance and expiry rows only when they have values. Recurring fills its
            // block only when recurring info exists. Other methods leave the rows unchanged.
            when (paymentRequest.method) {
                is PaymentMethod.InternationalCard -> {
                    visible(requireView().findViewById(R.id.rl_expiration_date))
                }
                is PaymentMethod.Installment -> {
                    visible(requireView().findViewById(R.id.rl_expiration_date))
                    visible(requireView().findViewById(R.id.rl_period))
                }
                is PaymentMethod.DomesticCard -> {
                    requireView().findViewById<RelativeLayout>(R.id.rl_issuance_date).visibility = if (TextUtils.isEmpty(paymentRequest.cardInfo.issuanceDate)) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }

                    requireView().findViewById<RelativeLayout>(R.id.rl_expiration_date).visibility = if (TextUtils.isEmpty(paymentRequest.cardInfo.expirationDate)) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
                is PaymentMethod.Recurring -> {
                    // Without recurring info in the pre-order response, the recurring layout is
                    // left as it is in the layout file.
                    val recurringInfo = paymentRequest.preOrderResponse.infoEx?.recurringInfo
                    if (recurringInfo != null) {
                        requireView().findViewById<View>(R.id.layout_recurring).visibility =
                            View.VISIBLE
                        requireView().findViewById<WellarenTextView>(R.id.tv_payment_contract_description)
                            .text =
                            recurringInfo.contractNo
                        requireView().findViewById<WellarenTextView>(R.id.tv_recurring_payment_description)
                            .text =
                            CurrencyUtils.format(resources, recurringInfo.amount.orZero())
                        requireView().findViewById<WellarenTextView>(R.id.tv_first_payment_date_description)
                            .text =
                            recurringInfo.startDate

                        // Type 0 treats recurringValue as an interval and shows it inside the
                        // period string, for example 3 gives the resource text formatted with "3",
                        // and hides the fixed-date row. Any other type shows the raw value as the
                        // fixed payment date.
                        if (recurringInfo.getType() == 0) {
                            visible(requireView().findViewById(R.id.rl_payment_period))
                            requireView().findViewById<WellarenTextView>(R.id.tv_payment_period_description)
                                .text =
                                getString(
                                    R.string.text_recurring_value_payment_period,
                                    recurringInfo.recurringValue.toString()
                                )
                            gone(requireView().findViewById(R.id.rl_fixed_payment_date))
                        } else {
                            gone(requireView().findViewById(R.id.rl_payment_period))
                            requireView().findViewById<WellarenTextView>(R.id.tv_fixed_payment_date_description)
                                .text =
                                recurringInfo.recurringValue.toString()
                            visible(requireView().findViewById(R.id.rl_fixed_payment_date))
                        }
                    }
                }
                else -> {}
            }

            // The check uses the raw email but the row shows the masked one.
            if (TextUtils.isEmpty(paymentRequest.contactInfo.email)) {
                gone(requireView().findViewById(R.id.rl_email))
            } else {
                requireView().findViewById<WellarenTextView>(R.id.tv_email_description).text =
                    paymentRequest.contactInfo.maskedEmail
                visible(requireView().findViewById(R.id.rl_email))
            }

            requireView().findViewById<WellarenTextView>(R.id.tv_phone_number_description).text =
                paymentRequest.contactInfo.phone
            // Shows the cash amount without fees; the fee-inclusive totals are written by render.
            requireView().findViewById<WellarenTextView>(R.id.tv_payment_amount_description).text =
                CurrencyUtils.format(resources, paymentRequest.preOrderResponse.cashAmount)
            requireView().findViewById<WellarenTextView>(R.id.tv_estimated_title)
                .setText(R.string.text_confirm_total_amount)
        }
    }

    override fun observeFinishOtp(): Observable<String> {
        return finishPaymentWithOtpIntentSubject.hide()
    }

    /**
     * Does nothing until the state carries a request. The total is cashAmount plus feeTotal, so
     * 100000 plus a 2200 fee shows 102200 in both the total and the estimated amount rows.
     */
    override fun render(state: PaymentConfirmViewState) {
        state.finish?.let { request ->
            requireView().findViewById<WellarenTextView>(R.id.tv_service_fee_description).text =
                CurrencyUtils.format(resources, request.bankFee.feeTotal)

            requireView().findViewById<WellarenTextView>(R.id.tv_total_amount_description).text =
                CurrencyUtils.format(
                    resources,
                    request.preOrderResponse.cashAmount + request.bankFee.feeTotal
                )

            requireView().findViewById<WellarenTextView>(R.id.tv_estimated_amount).text =
                CurrencyUtils.format(
                    resources,
                    request.preOrderResponse.cashAmount + request.bankFee.feeTotal
                )

            val tvPeriodDescription =
                requireView().findViewById<WellarenTextView>(R.id.tv_period_description)
            // Relies on onViewCreated having made the period row visible, which only happens for
            // installment payments. In that case the service fee row is hidden and the period
            // months and per-period amount are shown instead. A missing installmentFeeInfo shows
            // an amount of 0.
            if (requireView().findViewById<View>(R.id.rl_period).visibility == View.VISIBLE) {
                gone(requireView().findViewById(R.id.rl_service_fee))
                tvPeriodDescription.text =
                    resources.getString(
                        R.string.text_confirm_installment_period_months,
                        request.cardInfo.period.toString()
                    )
                val periodAmount = request.bankFee.installmentFeeInfo?.bankInstallmentPeriodAmount.orZero()
                requireView().findViewById<WellarenTextView>(R.id.tv_period_amount)
                    .text =
                    resources.getString(
                        R.string.text_confirm_installment_period_amount,
                        CurrencyUtils.format(resources, periodAmount)
                    )
            }
        }
    }

    override fun handleAction(action: ActionMarker, state: PaymentConfirmViewState) {
        when (action) {
            is PaymentAction.PaymentRequireOtpAction -> {
                // The dialog's callback pushes the entered code into
                // finishPaymentWithOtpIntentSubject, so the presenter receives it through
                // observeFinishOtp.
                PaymentOtpDialog(
                    hostActivity,
                    getString(R.string.text_otp_title),
                    getString(R.string.text_otp_enter_code),
                    getString(R.string.text_otp_hint),
                    4,
                    10,
                    InputType.TYPE_CLASS_TEXT
                ) {
                    finishPaymentWithOtpIntentSubject.onNext(it)
                }.show()
            }
            is PaymentAction.PaymentSuccessAction -> {
                // authToken is null when the response has no tokenization info.
                val responseData = ResponseData.create(
                    authToken = action.paymentResponse.tokenizationInfo?.authToken,
                    customerEmail = action.paymentResponse.customerEmail,
                    orderId = action.paymentResponse.orderId,
                    paymentFee = action.paymentResponse.paymentFee,
                    totalAmount = action.paymentResponse.totalAmount
                )
                val responseObject =
                    ResponseObject(action.paymentResponse.code, responseData, action.paymentResponse.paymentMessage)

                // When the method disables the result screen, the SDK flow ends at once with the
                // response's groupType. Otherwise handleFinishResult decides, with cashAmount plus
                // feeTotal as the amount and any null part counted as 0.
                if (state.finish?.method?.getDisabledPaymentResult() == true) {
                    WellarenPaymentSDK.getInstance().finish(
                        activity,
                        action.paymentResponse.groupType,
                        responseObject
                    )
                } else {
                    handleFinishResult(
                        action.paymentResponse.groupType,
                        state.finish?.preOrderResponse?.cashAmount.orZero() + state.finish?.bankFee?.feeTotal.orZero(),
                        responseObject
                    )
                }
            }
            is PaymentAction.PaymentMustFinishAction -> {
                // The fee and total come from the arguments' request, not the state. If the
                // exception's data is null, the safe call gives null, so the copied response
                // object below carries null data.
                val responseData = action.exception.responseObject.data?.copy(
                    paymentFee = finish?.bankFee?.feeTotal.orZero(),
                    totalAmount = finish?.preOrderResponse?.cashAmount.orZero() + finish?.bankFee?.feeTotal.orZero()
                )

                // Same choice as on success: end the SDK flow directly, or let handleFinishResult
                // pick by groupType.
                if (state.finish?.method?.getDisabledPaymentResult() == true) {
                    WellarenPaymentSDK.getInstance().finish(
                        activity, action.exception.groupType, action.exception.responseObject.copy(
                            data = responseData
                        )
                    )
                } else {
                    handleFinishResult(
                        action.exception.groupType, state.finish?.preOrderResponse?.cashAmount.orZero()
                                + state.finish?.bankFee?.feeTotal.orZero(), action.exception
                            .responseObject.copy(data = responseData)
                    )
                }
            }
            is PaymentAction.PaymentRequirePostFormByAccessTokenAction -> {
                // Without secureInfo nothing happens and the button stays as it is. A positive
                // width and height select the dialog variant; for example width 400 and height 0
                // selects the full POST_FORM_BY_ACCESS_TOKEN type.
                val secureInfo = action.exception.paymentResponse?.secureInfo
                if (secureInfo != null) {
                    val authType =
                        if (secureInfo.width > 0
                            && secureInfo.height > 0
                        ) {
                            AuthenticationType.POST_FORM_BY_ACCESS_TOKEN_DIALOG
                        } else {
                            AuthenticationType.POST_FORM_BY_ACCESS_TOKEN
                        }
                    disableNextButton()
                    navigator.showAuthentication(
                        authType,
                        requireNotNull(action.exception.paymentResponse),
                        this
                    )
                }
            }
            is PaymentAction.PaymentRequireOpenUrlAction -> {
                // This and the next three branches follow one pattern: disable the button, then
                // open authentication with a fixed type. requireNotNull throws
                // IllegalArgumentException when the exception has no payment response.
                disableNextButton()
                navigator.showAuthentication(
                    AuthenticationType.WEB_OTP,
                    requireNotNull(action.exception.paymentResponse),
                    this
                )
            }
            is PaymentAction.PaymentRequireOpenFormAction -> {
                disableNextButton()
                navigator.showAuthentication(
                    AuthenticationType.THREE_DOMAINS,
                    requireNotNull(action.exception.paymentResponse),
                    this
                )
            }
            is PaymentAction.PaymentRequireOtpByPostFormAction -> {
                disableNextButton()
                navigator.showAuthentication(
                    AuthenticationType.POST_FORM,
                    requireNotNull(action.exception.paymentResponse),
                    this
                )
            }
            is PaymentAction.PaymentCollectDataRequireAction -> {
                disableNextButton()
                navigator.showAuthentication(
                    AuthenticationType.COLLECT_DATA, requireNotNull(
                        action
                            .exception.paymentResponse
                    ),
                    this
                )
            }
            is PaymentAction.ShowInstallmentPeriodDialog -> {
                // requireNotNull throws when the state has no request, and first() throws
                // NoSuchElementException when the method lists no banks.
                val request = requireNotNull(state.finish)
                val selectedBankPeriods = request.method.banks.first().getPeriods()

                // Each period from the response goes through toInt().toString(), so it compares in
                // the same string form as the bank's periods.
                val allPeriods = action.exception.paymentResponse?.installmentInfo
                    ?.periods?.map { it.toInt().toString() }

                // intersect keeps the bank's order and drops duplicates. Bank ["3","6","12"]
                // against response ["6","12","24"] gives ["6","12"]. A null response list becomes
                // empty and leads to the error dialog.
                val mutualPeriods = selectedBankPeriods.intersect(allPeriods ?: arrayListOf()).toList()

                if (mutualPeriods.isEmpty()) {
                    showMessageDialog(
                        throwable = UnsupportedInstallmentPeriodException(context?.getString(R.string.text_installment_period_empty, request.cardInfo.period))
                    )
                } else {
                    // Adds the picker as a child fragment tagged with its class name. The picked
                    // period goes to updateFeeSubject and reaches the presenter through
                    // observeUpdateFee.
                    childFragmentManager.beginTransaction()
                        .add(
                            InstallmentPeriodFragment(
                                request.preOrderResponse.cashAmount,
                                mutualPeriods,
                                context?.getString(R.string.text_installment_period_unsupported, request.cardInfo.period)
                            ) {
                                updateFeeSubject.onNext(it)
                            },
                            InstallmentPeriodFragment::class.java.name
                        ).commit()
                }
            }
            is PaymentAction.ShowCVVPopup -> {
                // Input is numeric and hidden like a password, and the entered value goes to the
                // presenter through observeCvv.
                PaymentOtpDialog(
                    hostActivity,
                    getString(R.string.text_cvv_title),
                    getString(R.string.text_cvv_enter_code),
                    getString(R.string.text_cvv_hint),
                    3,
                    4,
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                ) {
                    cvvSubject.onNext(it)
                }.show()
            }
            is PaymentAction.PaymentFailedAction -> {
                showMessageDialog(throwable = action.throwable)
            }
        }
    }

    /**
     * groupType -1 or 0 opens the result screen with the given amount. groupType 1 or 2 ends the
     * SDK flow with the response object. Any other value does nothing.
     */
    fun handleFinishResult(
        groupType: Int,
        cashAmount: Double,
        responseObject: ResponseObject
    ) {
        when (groupType) {
            -1, 0 -> {
                navigator.showPaymentResult(
                    PaymentResult(groupType, cashAmount, null, responseObject),
                    false
                )
            }
            1, 2 -> {
                WellarenPaymentSDK.getInstance().finish(
                    activity,
                    groupType,
                    responseObject
                )
            }
        }
    }

    /**
     * Resolved through navigator() on each access, not stored.
     */
    private val navigator: PaymentNavigator get() = navigator()

    private fun gone(view: View) = view.gone()

    private fun visible(view: View) = view.visible()

    companion object
}
