/*
 * Runs the payment SDK as one process-wide instance that initialize creates. It takes a merchant's
 * order data and payment options and sends the user to a payment screen, an external deep link or
 * a method-selection dialog, then reports the result back. The companion's entry points store the
 * current PaymentOption, listener and activity on that instance, show a progress dialog and start
 * RxJava chains on the repository; each chain is observed on the main thread. Single-method flows
 * reach process or navigateToCustomerInfo, which turn pre-orders or bank lists into a
 * NavigationOption for navigate. Failures go to handleError and completed flows go to finish, and
 * every subscription joins one CompositeDisposable that unregisterOnPaymentCompleteListener
 * clears.
 */
package vn.wellaren.paymentsdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock.elapsedRealtime
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.payment.flow.PaymentSelectionListener
import app.transfer.di.CoreComponent
import app.transfer.di.PaymentComponents
import app.transfer.di.PaymentRepository
import app.navigation.NavigationOption
import app.navigation.NavigationOption.BankOption
import app.navigation.NavigationOption.ExternalUrlCommand
import app.navigation.NavigationOption.OrderMethods
import app.navigation.NavigationOption.MethodChoice
import app.navigation.NavigationOption.MethodPayment
import app.navigation.NavigationOption.MethodSelection
import app.navigation.NavigationOption.PaymentCommand
import app.navigation.NavigationOption.PreOrderResponse
import app.navigation.NavigationOption.TokenCustomerInfoCommand
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import java.security.InvalidParameterException
import kotlin.math.abs
import vn.wellaren.core.ext.addTo
import vn.wellaren.core.ext.orZero
import vn.wellaren.core.ext.wrap
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.core.util.Ln
import vn.wellaren.model.GroupType
import vn.wellaren.model.Order
import vn.wellaren.model.WellarenException
import vn.wellaren.model.WellarenMerchant
import vn.wellaren.paymentsdk.data.exception.EmptyAppListException
import vn.wellaren.paymentsdk.data.exception.EmptyQRListException
import vn.wellaren.paymentsdk.data.exception.InvalidMaxAmountInstallment
import vn.wellaren.paymentsdk.data.exception.InvalidMinAmountInstallment
import vn.wellaren.paymentsdk.data.exception.InvalidPeriodInstallment
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.CardInfo
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentOption
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.ResponseObject
import vn.wellaren.paymentsdk.data.model.TokenManagerListener
import vn.wellaren.paymentsdk.data.model.TokenWrapper
import vn.wellaren.paymentsdk.data.model.TokenizationInfo
import vn.wellaren.paymentsdk.ui.home.WellarenPaymentSDKActivity
import vn.wellaren.paymentsdk.ui.select.SelectPaymentMethodDialog

/**
 * The constructor is private, so the only instance is the one initialize stores in sdkInstance;
 * the rest of the SDK reaches it through getInstance.
 */
class WellarenPaymentSDK private constructor(
    internal val application: Application,
    val wellarenMerchant: WellarenMerchant
) {
    /**
     * Built on first access from the application and merchant given to initialize. The token
     * manager, the repository and the shared CompositeDisposable all come from this one component.
     */
    private val coreComponent: CoreComponent by lazy { CoreComponent(application = application, merchant = wellarenMerchant) }

    /**
     * The listener is held weakly, so the SDK does not keep the merchant's callback alive. If the
     * merchant drops it before a flow ends, finish finds an empty reference and reports nothing.
     */
    private var onPaymentCompleteListener: WeakReference<OnWellarenPaymentCompleteListener>? = null

    /**
     * This is the shared debounce stamp for clearToken, getPaymentTokens, pay and selectMethod. A
     * call to any of them blocks all four for one second, not just repeats of itself.
     */
    @Volatile
    internal var lastClickTime: Long = 0L

    /**
     * pay sets this to the activity wrapped with the option's language, and handleError reads its
     * localized strings from it. When it is null, those messages come out null.
     * unregisterOnPaymentCompleteListener clears it.
     */
    internal var contextWrapper: Context? = null

    /**
     * Only pay stores this. navigate and handleError do nothing visible when it is null or the
     * activity has been collected.
     */
    private var activityReference: WeakReference<AppCompatActivity>? = null

    /**
     * clearToken, getPaymentTokens, pay and selectMethod each set this before starting work.
     * authToken and finish read it, so calling them before any entry point throws
     * UninitializedPropertyAccessException.
     */
    lateinit var paymentOption: PaymentOption

    /**
     * Every path that leaves the loading state dismisses this through a null-safe call: navigate,
     * handleError, the dialog path of processWithSelectMethod and
     * unregisterOnPaymentCompleteListener.
     */
    internal var progressDialog: AlertDialog? = null

    /**
     * Bundles the order, saved token, method and pre-order response that navigateToCustomerInfo
     * needs to choose its next screen.
     */
    class NavigationData(
        val order: Order,
        val token: PaymentToken,
        val paymentMethod: PaymentMethod,
        val response: CreatePreOrderResponse
    )

    /**
     * What a selection made in the SelectPaymentMethodDialog needs to start the payment: the
     * merchant's activity, data, option and listener.
     */
    internal class PaymentContext(
        val sdk: WellarenPaymentSDK,
        val activity: AppCompatActivity,
        val data: Any,
        val option: PaymentOption,
        val callback: OnWellarenPaymentCompleteListener
    )

    /**
     * A new call replaces any earlier listener, so only the listener from the latest pay or
     * selectMethod receives finish results.
     */
    private fun setOnPaymentCompleteListener(wellarenPaymentListener: OnWellarenPaymentCompleteListener) {
        onPaymentCompleteListener = WeakReference(wellarenPaymentListener)
    }

    /**
     * Looks up the stored auth token for the current option's userId and falls back to an empty
     * string when the token manager has none. processWithSelectMethod treats that empty value as
     * having no token.
     */
    val authToken: String get() = coreComponent.tokenManager.loadToken(paymentOption.userId) ?: ""

    /**
     * This resolves through getInstance, so it always uses the singleton's repository, even on a
     * different receiver.
     */
    val interactor: PaymentRepository
        get() = getInstance().coreComponent.interactor

    /**
     * Every subscription made here is added to this composite, so clearing it cancels all pending
     * network and navigation work at once.
     */
    private val disposable: CompositeDisposable
        get() = coreComponent.compositeDisposable

    /**
     * Each error first closes the progress dialog and is logged. The rest of the handling runs
     * only while the activity from pay is still reachable. Known validation errors and
     * WellarenException end the flow through finish as FAILURE with activity null, so no activity
     * is closed.
     */
    fun handleError(error: Throwable) {
        progressDialog?.dismiss()
        Ln.w(error, tag)
        activityReference?.get()?.apply {
            val dialog = ShowMessageDialogFunction(this)
            when (error) {
                is InvalidParameterException -> {
                    // A parameter error becomes FAILURE with code 10001 and a fixed message naming
                    // this class's tag.
                    finish(
                        activity = null,
                        groupType = GroupType.FAILURE,
                        responseObject = ResponseObject(
                            code = 10001,
                            data = null,
                            message = "$tag: InvalidParameterException"
                        )
                    )
                }
                is InvalidMinAmountInstallment -> {
                    // An empty bankName selects the generic minimum-amount text. Otherwise the
                    // bank name and the minimum amount are formatted with the activity's
                    // resources, since `resources` resolves to the activity inside apply.
                    val message = if (error.bankName.isEmpty()) {
                        contextWrapper?.getString(R.string.text_installment_min_amount)
                    } else {
                        contextWrapper?.getString(
                            R.string.text_installment_specific_bank_min_amount,
                            error.bankName,
                            CurrencyUtils.format(resources, error.minAmount)
                        )
                    }

                    finish(
                        activity = null,
                        groupType = GroupType.FAILURE,
                        responseObject = ResponseObject(
                            code = 10001,
                            data = null,
                            message = message
                        )
                    )
                }
                is InvalidMaxAmountInstallment -> {
                    // Follows the same rule as the minimum case: generic text for an empty
                    // bankName, otherwise a bank-specific text with the formatted maximum amount.
                    val message = if (error.bankName.isEmpty()) {
                        contextWrapper?.getString(R.string.text_installment_max_amount)
                    } else {
                        contextWrapper?.getString(
                            R.string.text_installment_specific_bank_max_amount,
                            error.bankName,
                            CurrencyUtils.format(resources, error.maxAmount)
                        )
                    }

                    finish(
                        activity = null,
                        groupType = GroupType.FAILURE,
                        responseObject = ResponseObject(
                            code = 10001,
                            data = null,
                            message = message
                        )
                    )
                }
                is InvalidPeriodInstallment -> {
                    // The period message is generic; the bank and period carried by the error are
                    // not put into the text.
                    val message = contextWrapper?.getString(R.string.text_installment_invalid_period)

                    finish(
                        activity = null,
                        groupType = GroupType.FAILURE,
                        responseObject = ResponseObject(
                            code = 10001,
                            data = null,
                            message = message
                        )
                    )
                }
                is WellarenException -> {
                    // Unlike the validation errors, this case passes on the exception's own code
                    // and message instead of 10001.
                    finish(
                        activity = null,
                        groupType = GroupType.FAILURE,
                        responseObject = ResponseObject(
                            code = error.code,
                            data = null,
                            message = error.message
                        )
                    )
                }
                else -> {
                    // Any other error only shows a message dialog with the default text. finish is
                    // not called, so the merchant listener gets no result from this branch.
                    dialog(
                        -1,
                        contextWrapper?.getString(R.string.py_text_message_error_default)
                    )
                }
            }
        }
    }

    /**
     * HasSupportedBanksCallable decides first whether this method has a bank list at all. When it
     * says no, the chain emits an empty list without calling the repository. The request takes its
     * token and channel from the current paymentOption property.
     */
    internal fun getBanks(
        method: PaymentMethod,
        itemCode: String = "",
        transactionType: Int,
        bankCode: String = "",
        cashAmount: Double? = null
    ): Single<List<Bank>> = Single.fromCallable(HasSupportedBanksCallable(method))
        .flatMap {
            // Only the amount and bankCode come from the arguments. A non-empty bankCode is
            // expected to narrow the result, and process then requires exactly one bank back.
            if (it) {
                interactor.getSupportedBanks(
                    token = paymentOption.itemCode,
                    channel = paymentOption.transactionType.value,
                    paymentMethod = method,
                    amount = cashAmount,
                    bankCode = bankCode
                )
            } else {
                Single.just(emptyList())
            }
        }

    /**
     * True when some installed app can open [url].
     */
    fun canOpenDeepLink(packageManager: PackageManager, url: String): Boolean {
        // Builds an ACTION_VIEW intent for the parsed URL and asks the package manager whether any
        // activity resolves it.
        return Intent(Intent.ACTION_VIEW, Uri.parse(url)).resolveActivity(packageManager) != null
    }

    /**
     * Closes the progress dialog first, then starts the next screen from the activity stored by
     * pay. When that activity is gone, the command is dropped.
     */
    fun navigate(command: NavigationOption) {
        progressDialog?.dismiss()
        activityReference?.get()?.apply {
            val intent = when (command) {
                is ExternalUrlCommand -> {
                    // An external deep link opens in a new task, which hands the user to another
                    // app.
                    Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(command.deepLink)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                }
                else -> {
                    // Every other command opens the SDK's own activity and carries the command
                    // under NAVIGATION_OPTION_EXTRA.
                    Intent(this, WellarenPaymentSDKActivity::class.java).apply {
                        putExtra(NAVIGATION_OPTION_EXTRA, command)
                    }
                }
            }

            startActivity(intent)
        }
    }

    /**
     * Picks the customer-info step from the method. An internal Token method with at least one
     * saved token goes to the token form. Any other internal method goes to BankOption. A
     * non-internal method goes straight to PaymentCommand.
     */
    fun navigateToCustomerInfo(data: NavigationData) {
        val command = if (data.paymentMethod.isInternal) {
            val method = data.paymentMethod
            // Only the first saved token is used. A non-Token method gives null here and falls to
            // BankOption.
            val token = (method as? PaymentMethod.Token)?.paymentTokens?.firstOrNull()
            if (token != null) {
                // The card is prefilled from the saved token. Null holder, number and bank code
                // become empty strings, and the CVV is always left empty for the user to enter.
                val tokenizationCard = CardInfo.Builder()
                    .cardHolderName(token.bankHolder ?: "")
                    .cardType(token.cardType)
                    .cardNumber(token.bankNumber ?: "")
                    .bankCode(token.bankCode ?: "")
                    .cvv("")
                    .build()

                // The current stored auth token and userId are paired with the token's id and type
                // for the tokenization request.
                val tokenizationInfo = TokenizationInfo.create(
                    authToken = authToken,
                    userId = paymentOption.userId,
                    paymentTokenId = token.paymentTokenId,
                    tokenType = token.tokenType
                )

                TokenCustomerInfoCommand(
                    paymentToken = token,
                    response = data.response,
                    cardInfo = tokenizationCard,
                    tokenizationInfo = tokenizationInfo,
                    method = data.paymentMethod
                )
            } else {
                BankOption(
                    order = data.order,
                    method = data.paymentMethod,
                    response = data.response
                )
            }
        } else {
            PaymentCommand(
                method = data.paymentMethod,
                response = data.response
            )
        }

        navigate(command)
    }

    /**
     * Inside this method paymentOption is the parameter, which shadows the property; getBanks
     * still reads the property. With more than one method the user is sent to the order's method
     * list. With exactly one, the method's kind and the option's bankCode choose the next request.
     */
    fun process(paymentMethods: List<PaymentMethod>, paymentOption: PaymentOption, order: Order) {
        when (paymentMethods.size) {
            1 -> {
                val paymentMethod = paymentMethods.first()
                val bankCode = paymentOption.bankCode
                when {
                    // These five kinds need a pre-order before any screen. Each one then navigates
                    // by its own rule from the pre-order response.
                    paymentMethod is PaymentMethod.EWallet || paymentMethod is PaymentMethod.AppToApp ||
                            paymentMethod is PaymentMethod.QRCode || paymentMethod is PaymentMethod.PayAtStore ||
                            paymentMethod is PaymentMethod.PayTransfer -> {
                        val disposable = interactor
                            .createPreOrder(
                                service = paymentOption.service,
                                paymentMethod = paymentMethod,
                                order = order
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                {
                                    when {
                                        paymentMethod is PaymentMethod.EWallet -> {
                                            // An e-wallet needs no further choice and goes
                                            // straight to payment with the pre-order response.
                                            navigate(command = PaymentCommand(method = paymentMethod, response = it))
                                        }

                                        paymentMethod is PaymentMethod.PayAtStore -> {
                                            navigate(command = PreOrderResponse(response = it))
                                        }

                                        paymentMethod is PaymentMethod.AppToApp -> {
                                            // App-to-app payment needs the response to list
                                            // supported apps. Without any, the flow fails through
                                            // handleError. Otherwise the method is copied with
                                            // those apps so the next screen can show them.
                                            if (it.supportedApps.isNullOrEmpty()) {
                                                handleError(EmptyAppListException)
                                            } else {
                                                navigate(
                                                    command = BankOption(
                                                        order = order,
                                                        method = paymentMethod.copy(
                                                            supportedApps = it.supportedApps.orEmpty()
                                                        ),
                                                        response = it
                                                    )
                                                )
                                            }
                                        }

                                        paymentMethod is PaymentMethod.QRCode -> {
                                            // QR payment requires a non-empty supportedQRs list in
                                            // the response, which is copied onto the method before
                                            // MethodSelection.
                                            if (it.supportedQRs.isNullOrEmpty()) {
                                                handleError(EmptyQRListException)
                                            } else {
                                                navigate(
                                                    command = MethodSelection(
                                                        method = paymentMethod.copy(
                                                            supportedQRS = it.supportedQRs.orEmpty()
                                                        ),
                                                        response = it
                                                    )
                                                )
                                            }
                                        }

                                        paymentMethod is PaymentMethod.PayTransfer -> {
                                            // Bank transfer also uses the response's QR list but
                                            // opens MethodChoice instead of MethodSelection.
                                            if (it.supportedQRs.isNullOrEmpty()) {
                                                handleError(EmptyQRListException)
                                            } else {
                                                navigate(
                                                    command = MethodChoice(
                                                        method = paymentMethod.copy(
                                                            supportedQRS = it.supportedQRs.orEmpty()
                                                        ),
                                                        response = it
                                                    )
                                                )
                                            }
                                        }

                                        else -> navigate(command = OrderMethods(order = order, methods = paymentMethods))
                                    }
                                },
                                ::handleError
                            )

                        // Registering the subscription lets unregisterOnPaymentCompleteListener
                        // cancel it before it can navigate.
                        disposable.addTo(this.disposable)
                    }

                    paymentMethod.isInternal -> when {
                        // Without a bankCode the user must pick a bank, so the fetched banks are
                        // mapped onto the method. No pre-order exists yet, hence the null
                        // response.
                        bankCode.isEmpty() -> {
                            val disposable = getBanks(
                                method = paymentMethod,
                                itemCode = paymentOption.itemCode,
                                transactionType = paymentOption.transactionType.value,
                                bankCode = paymentOption.bankCode,
                                cashAmount = order.cashAmount
                            )
                                .map(PaymentMethodBanksMapper(paymentMethod))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    { method ->
                                        navigate(command = BankOption(order = order, method = method, response = null))
                                    },
                                    ::handleError
                                )

                            disposable.addTo(this.disposable)
                        }

                        // With a bankCode, exactly one bank must come back. Any other count,
                        // including zero, fails with InvalidParameterException, which handleError
                        // reports as FAILURE 10001.
                        bankCode.isNotEmpty() -> {
                            val disposable = getBanks(
                                method = paymentMethod,
                                itemCode = paymentOption.itemCode,
                                transactionType = paymentOption.transactionType.value,
                                bankCode = paymentOption.bankCode,
                                cashAmount = order.cashAmount
                            )
                                .flatMap { banks ->
                                    if (banks.size == 1) {
                                        val bank = banks.first()
                                        // Installment checks run in this order: minimum amount,
                                        // then maximum amount, then period. With a single bank,
                                        // `banks.any` simply reads that bank's flag, and a missing
                                        // amount is reported as zero.
                                        if (paymentMethod is PaymentMethod.Installment &&
                                            !banks.any { it.validMinAmountInstallment }
                                        ) {
                                            Single.error(
                                                InvalidMinAmountInstallment(
                                                    bank.bankName,
                                                    bank.minAmount.orZero()
                                                )
                                            )
                                        } else if (paymentMethod is PaymentMethod.Installment &&
                                            !banks.any { it.validMaxAmountInstallment }
                                        ) {
                                            Single.error(
                                                InvalidMaxAmountInstallment(
                                                    bank.bankName,
                                                    bank.maxAmount.orZero()
                                                )
                                            )
                                        } else if (paymentMethod is PaymentMethod.Installment && paymentOption.period > 0 &&
                                            !bank.getPeriods().any {
                                                it == paymentOption.period.toString()
                                            }
                                        ) {
                                            Single.error(
                                                InvalidPeriodInstallment(
                                                    bankName = bank.bankName,
                                                    period = paymentOption.period.toString()
                                                )
                                            )
                                        } else {
                                            // Creates the pre-order for the chosen bank. A Token
                                            // method supplies its single saved token, and any
                                            // other method passes null.
                                            interactor
                                                .createPreOrder(
                                                    service = paymentOption.service,
                                                    bankCode = bank.bankCode,
                                                    paymentMethod = paymentMethod,
                                                    order = order,
                                                    paymentToken = (paymentMethod as? PaymentMethod.Token)?.getSinglePaymentToken()
                                                )
                                                .map {
                                                    // The bank travels with the response so the
                                                    // subscriber can route on bank.isInternal. The
                                                    // method is copied with the bank list and with
                                                    // supportedMethod cleared.
                                                    Triple(
                                                        it,
                                                        paymentMethod.copy(banks = banks, supportedMethod = null),
                                                        bank
                                                    )
                                                }
                                        }
                                    } else {
                                        Single.error(InvalidParameterException())
                                    }
                                }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    { (response, method, bank) ->
                                        navigate(
                                            command = when {
                                                // Token methods return to BankOption with the
                                                // pre-order. Otherwise an internal bank leads to
                                                // MethodPayment and any other bank to
                                                // PaymentCommand.
                                                method is PaymentMethod.Token -> BankOption(
                                                    order = order,
                                                    method = method,
                                                    response = response
                                                )
                                                bank.isInternal -> MethodPayment(
                                                    method = method,
                                                    response = response
                                                )
                                                else -> PaymentCommand(method = method, response = response)
                                            }
                                        )
                                    },
                                    ::handleError
                                )

                            disposable.addTo(this.disposable)
                        }
                    }

                    // Follows the internal branch's rules, but the saved token comes from
                    // getPaymentToken, and routing ignores the bank.
                    paymentMethod.isInternal.not() -> when {
                        bankCode.isEmpty() -> {
                            val disposable = getBanks(
                                method = paymentMethod,
                                itemCode = paymentOption.itemCode,
                                transactionType = paymentOption.transactionType.value,
                                bankCode = paymentOption.bankCode,
                                cashAmount = order.cashAmount
                            )
                                .map(PaymentMethodBanksMapper(paymentMethod))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    { method ->
                                        navigate(command = BankOption(order = order, method = method, response = null))
                                    },
                                    ::handleError
                                )

                            disposable.addTo(this.disposable)
                        }

                        bankCode.isNotEmpty() -> {
                            val disposable = getBanks(
                                method = paymentMethod,
                                itemCode = paymentOption.itemCode,
                                transactionType = paymentOption.transactionType.value,
                                bankCode = paymentOption.bankCode,
                                cashAmount = order.cashAmount
                            )
                                .flatMap { banks ->
                                    if (banks.size == 1) {
                                        val bank = banks.first()
                                        if (paymentMethod is PaymentMethod.Installment &&
                                            !banks.any { it.validMinAmountInstallment }
                                        ) {
                                            Single.error(
                                                InvalidMinAmountInstallment(
                                                    bank.bankName,
                                                    bank.minAmount.orZero()
                                                )
                                            )
                                        } else if (paymentMethod is PaymentMethod.Installment &&
                                            !banks.any { it.validMaxAmountInstallment }
                                        ) {
                                            Single.error(
                                                InvalidMaxAmountInstallment(
                                                    bank.bankName,
                                                    bank.maxAmount.orZero()
                                                )
                                            )
                                        } else if (paymentMethod is PaymentMethod.Installment && paymentOption.period > 0 &&
                                            !bank.getPeriods().any {
                                                it == paymentOption.period.toString()
                                            }
                                        ) {
                                            Single.error(
                                                InvalidPeriodInstallment(
                                                    bankName = bank.bankName,
                                                    period = paymentOption.period.toString()
                                                )
                                            )
                                        } else {
                                            // Same pre-order request as the internal branch,
                                            // except the token comes from getPaymentToken instead
                                            // of getSinglePaymentToken.
                                            interactor
                                                .createPreOrder(
                                                    service = paymentOption.service,
                                                    bankCode = bank.bankCode,
                                                    paymentMethod = paymentMethod,
                                                    order = order,
                                                    paymentToken = (paymentMethod as? PaymentMethod.Token)?.getPaymentToken()
                                                )
                                                .map {
                                                    // Only the response and the copied method are
                                                    // needed, since routing here does not look at the
                                                    // bank.
                                                    Pair(
                                                        it,
                                                        paymentMethod.copy(banks = banks, supportedMethod = null)
                                                    )
                                                }
                                        }
                                    } else {
                                        Single.error(InvalidParameterException())
                                    }
                                }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    { (response, method) ->
                                        navigate(
                                            command = if (method is PaymentMethod.Token) {
                                                // Token methods go to BankOption; all other methods
                                                // go straight to payment.
                                                BankOption(
                                                    order = order,
                                                    method = method,
                                                    response = response
                                                )
                                            } else {
                                                PaymentCommand(
                                                    method = method,
                                                    response = response
                                                )
                                            }
                                        )
                                    },
                                    ::handleError
                                )

                            disposable.addTo(this.disposable)
                        }
                    }
                }
            }

            else -> navigate(command = OrderMethods(order = order, methods = paymentMethods))
        }
    }

    /**
     * Shows the method-selection dialog. When a token method is present and both a userId and a
     * stored auth token exist, saved tokens are fetched and merged into the list first; otherwise
     * the list is used as given.
     */
    fun <T : Any> processWithSelectMethod(
        methods: List<PaymentMethod>,
        activity: AppCompatActivity,
        data: T,
        paymentOption: PaymentOption,
        listener: OnWellarenPaymentCompleteListener
    ) {
        // Only the first method whose type is the token type is used; the cast below relies on
        // that type check.
        val tokenPayment = methods.firstOrNull { it.type == PaymentMethod.TOKEN_TYPE }
        val customerId = paymentOption.userId
        val token = getInstance().authToken
        val disposable = when {
            tokenPayment != null && customerId.isNotEmpty() && token.isNotEmpty() -> {
                getInstance().interactor.getPaymentTokens(
                    userId = customerId,
                    authToken = token,
                    paymentMethods = methods
                )
                    .map(TokenUpdateFunction(methods, tokenPayment as PaymentMethod.Token, paymentOption, token))
            }

            else -> Single.just(methods)
        }
            .map(CopyToArrayListFunction)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ methodsList ->
                getInstance().progressDialog?.dismiss()
                // Precondition: the merchant's converter must turn data into an Order. A null
                // converter or any other result makes this cast throw inside the subscriber.
                val order = getInstance().wellarenMerchant.converter?.convert(data) as Order
                val dialog = SelectPaymentMethodDialog()
                val bundle = Bundle().apply {
                    putParcelable(SelectPaymentMethodDialog.ARG_ORDER, order)
                    // CopyToArrayListFunction above supplies the ArrayList that
                    // putParcelableArrayList requires.
                    putParcelableArrayList(SelectPaymentMethodDialog.ARG_METHODS, methodsList)
                }
                dialog.arguments = bundle
                // The dialog's selection callback gets everything needed to start payment later:
                // this instance, the activity, the raw data, the option and the listener.
                dialog.listener = PaymentSelectionListener(PaymentContext(this, activity, data, paymentOption, listener))
                dialog.show(activity.supportFragmentManager, "SelectPaymentMethodDialog")
            }, ErrorHandlerConsumer)

        disposable.addTo(getInstance().disposable)
    }

    /**
     * Saves any returned auth token and reports the result to the weakly held listener. When an
     * activity is passed, it is closed with RESULT_OK whatever the groupType.
     */
    internal fun finish(
        activity: Activity?,
        groupType: Int,
        responseObject: ResponseObject?
    ) {
        val userId = paymentOption.userId
        val token = responseObject?.data?.authToken ?: ""

        // The token is stored only when both userId and the returned authToken are non-empty. The
        // listener then receives a copy with authToken blanked, so the raw token never reaches
        // merchant code.
        if (userId.isNotEmpty() && token.isNotEmpty()) {
            coreComponent.tokenManager.saveToken(userId, token)
            onPaymentCompleteListener?.get()
                ?.onPaymentComplete(
                    groupType,
                    responseObject?.copy(
                        data = responseObject.data?.copy(
                            authToken = ""
                        )
                    )
                )
        } else {
            // Without a userId or a returned token, the response is passed on unchanged, including
            // when it is null.
            onPaymentCompleteListener?.get()
                ?.onPaymentComplete(
                    groupType,
                    responseObject
                )
        }

        activity?.apply {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        internal val tag = WellarenPaymentSDK::class.java.simpleName

        /**
         * Volatile, so the double-checked lock in initialize publishes a fully built instance to
         * other threads.
         */
        @Volatile
        private var sdkInstance: WellarenPaymentSDK? = null

        /**
         * navigate stores the command under this key.
         */
        const val NAVIGATION_OPTION_EXTRA = "pm_navigation_extra"

        @JvmStatic
        fun getInstance(): WellarenPaymentSDK {
            // Before initialize, or after clearInstance, this throws IllegalArgumentException with
            // the setup message.
            return requireNotNull(sdkInstance) {
                "WellarenPaymentSDK has to be initialized before using. Call `WellarenPaymentSDK.initialize()` in your Application."
            }
        }

        @JvmStatic
        internal fun getCoreComponent(): PaymentComponents {
            return getInstance().coreComponent
        }

        @JvmStatic
        fun initialize(application: Application, wellarenMerchant: WellarenMerchant) {
            // Double-checked locking: a second initialize keeps the first instance and ignores its
            // application and merchant.
            sdkInstance = sdkInstance ?: synchronized(WellarenPaymentSDK::class.java) {
                sdkInstance ?: WellarenPaymentSDK(
                    application = application,
                    wellarenMerchant = wellarenMerchant
                )
            }
        }

        @JvmStatic
        fun clearInstance() {
            // unregisterOnPaymentCompleteListener calls getInstance, which would throw if nothing
            // is initialized, so it runs only when an instance exists.
            if (sdkInstance != null) {
                unregisterOnPaymentCompleteListener()
            }

            sdkInstance = null
        }

        @JvmStatic
        fun unregisterOnPaymentCompleteListener() {
            // Clears the listener, cancels all pending subscriptions and drops the wrapped context
            // and progress dialog. activityReference and paymentOption are left as they are.
            val inst = getInstance()
            inst.onPaymentCompleteListener?.clear()
            inst.onPaymentCompleteListener = null
            // clear disposes every current subscription but keeps the composite usable, so later
            // flows can still add to it.
            inst.disposable.clear()
            inst.contextWrapper = null
            inst.progressDialog?.dismiss()
            inst.progressDialog = null
        }

        @JvmStatic
        @Synchronized
        fun clearToken(paymentOption: PaymentOption, listener: TokenManagerListener) {
            // Ignore calls repeated within one second
            if (abs(elapsedRealtime() - getInstance().lastClickTime) < 1000) {
                return
            }

            getInstance().lastClickTime = elapsedRealtime()
            // The option is stored before removal because the removed token belongs to its userId.
            getInstance().paymentOption = paymentOption
            getCoreComponent().tokenManager.removeToken(paymentOption.userId, listener)
        }

        @JvmStatic
        @Synchronized
        fun getPaymentTokens(
            activity: AppCompatActivity,
            paymentOption: PaymentOption,
            listener: OnPaymentTokenListener
        ) {
            // Uses the same shared one-second guard as the other entry points.
            if (abs(elapsedRealtime() - getInstance().lastClickTime) < 1000) {
                return
            }

            getInstance().lastClickTime = elapsedRealtime()
            getInstance().paymentOption = paymentOption
            showProgressDialog(activity = activity)

            // Loads the option's methods, then their banks through PaymentMethodsBanksLoader. The
            // outcome goes to the token listener, not through handleError, and no activity or
            // completion listener is registered.
            val disposable = getInstance().interactor.getPaymentMethods(paymentOption.paymentMethods)
                .flatMap(PaymentMethodsBanksLoader(paymentOption))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TokensSuccessConsumer(listener), TokensErrorConsumer(listener))

            disposable.addTo(getInstance().disposable)
        }

        @JvmStatic
        @Synchronized
        fun <T : Any> pay(
            activity: AppCompatActivity,
            data: T,
            paymentOption: PaymentOption,
            onPaymentComplete: OnWellarenPaymentCompleteListener
        ) {
            // Uses the same shared one-second guard as the other entry points.
            if (abs(elapsedRealtime() - getInstance().lastClickTime) < 1000) {
                return
            }

            getInstance().lastClickTime = elapsedRealtime()
            // The listener, activity, option and localized context must all be stored before the
            // async work starts, because navigate, handleError and finish read them from the
            // instance.
            getInstance().setOnPaymentCompleteListener(wellarenPaymentListener = onPaymentComplete)
            getInstance().activityReference = WeakReference(activity)
            getInstance().paymentOption = paymentOption
            showProgressDialog(activity = activity)
            getInstance().contextWrapper = activity.wrap(language = paymentOption.language)
            val methods = paymentOption.paymentMethods
            // Precondition: the merchant's converter must produce an Order from data, or this cast
            // throws.
            val order = getInstance().wellarenMerchant.converter?.convert(data) as Order

            when (methods.size) {
                1 -> {
                    val paymentMethod = methods.first()
                    when {
                        paymentMethod is PaymentMethod.Token -> {
                            val token = paymentOption.tokenWrapper
                            // A Token method goes to direct token payment only with a token
                            // wrapper whose paymentTokenId is non-empty. Otherwise it takes the
                            // general path.
                            if (token != null && token.paymentTokenId.isNotEmpty()) {
                                payWithToken(
                                    order = order,
                                    paymentOption = paymentOption,
                                    token = token
                                )
                            } else {
                                pay(order = order, paymentOption = paymentOption)
                            }
                        }

                        paymentMethod is PaymentMethod.AppToApp -> {
                            // App-to-app payment skips the general path only when the option names
                            // an appCode.
                            if (paymentOption.appCode.isNotEmpty()) {
                                payWithApp(
                                    activity = activity,
                                    order = order,
                                    paymentOption = paymentOption
                                )
                            } else {
                                pay(order = order, paymentOption = paymentOption)
                            }
                        }

                        else -> {
                            pay(order = order, paymentOption = paymentOption)
                        }
                    }
                }

                else -> {
                    pay(order = order, paymentOption = paymentOption)
                }
            }
        }

        @JvmStatic
        @Synchronized
        fun <T : Any> selectMethod(
            activity: AppCompatActivity,
            data: T,
            paymentOption: PaymentOption,
            listener: OnWellarenPaymentCompleteListener
        ) {
            // Decides whether the only method can be paid without the dialog. For example, a
            // domestic card with a bankCode counts as simple, and the same card without a bankCode
            // shows the dialog.
            var isSimplePayment = false

            // Methods that can be paid directly, without showing the selection dialog
            when (paymentOption.paymentMethods.firstOrNull()?.value) {
                PaymentMethod.DOMESTIC_CARD_VALUE, PaymentMethod.INTERNATIONAL_CARD_VALUE,
                PaymentMethod.RECURRING_VALUE, PaymentMethod.INSTALLMENT_VALUE -> {
                    isSimplePayment = paymentOption.bankCode.isNotEmpty()
                }

                PaymentMethod.APP_2_APP_VALUE -> {
                    isSimplePayment = paymentOption.appCode.isNotEmpty()
                }

                PaymentMethod.E_WALLET_VALUE, PaymentMethod.PAY_AT_STORE_VALUE,
                PaymentMethod.QR_CODE_VALUE, PaymentMethod.PAY_TRANSFER_VALUE -> {
                    isSimplePayment = true
                }

                PaymentMethod.TOKEN_VALUE -> {
                    isSimplePayment = paymentOption.tokenWrapper != null
                }
            }

            // A simple single method is handed to pay before this method's debounce stamp is
            // taken; pay applies its own guard.
            if (paymentOption.paymentMethods.size == 1 && isSimplePayment) {
                pay(
                    activity = activity,
                    data = data,
                    paymentOption = paymentOption,
                    onPaymentComplete = listener
                )
                return
            }

            if (abs(elapsedRealtime() - getInstance().lastClickTime) < 1000) {
                return
            }

            getInstance().lastClickTime = elapsedRealtime()
            // A cancel in the selection dialog is reported through finish, so the listener must be
            // registered here as pay does.
            getInstance().setOnPaymentCompleteListener(wellarenPaymentListener = listener)
            // Unlike pay, this path does not set activityReference or contextWrapper, so navigate
            // and handleError use whatever pay last stored.
            getInstance().paymentOption = paymentOption
            showProgressDialog(activity = activity)
            val order = getInstance().wellarenMerchant.converter?.convert(data) as Order
            // The converter runs a second time here only to read cashAmount.
            val cashAmount = (getInstance().wellarenMerchant.converter?.convert(data) as Order).cashAmount

            // Methods are combined by MethodsConcatMapper with the amount and order, and
            // SelectMethodConsumer receives the result. Errors go to PaymentErrorConsumer with the
            // listener instead of handleError.
            val disposable = getInstance().interactor.getPaymentMethods(paymentOption.paymentMethods)
                .flatMap(
                    MethodsConcatMapper(
                        amount = cashAmount,
                        request = paymentOption,
                        order = order
                    )
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    SelectMethodConsumer(
                        activity = activity,
                        selection = data,
                        option = paymentOption,
                        listener = listener
                    ),
                    PaymentErrorConsumer(listener)
                )

            disposable.addTo(getInstance().disposable)
        }

        @JvmStatic
        @Synchronized
        private fun payWithToken(
            order: Order,
            paymentOption: PaymentOption,
            token: TokenWrapper
        ) {
            // Loads the option's methods, lets TokenWrapperFlatMapper combine them with the saved
            // token and order, and passes the result to CustomerInfoNavigator. Errors go to
            // ErrorHandlerConsumer.
            val disposable = getInstance().interactor.getPaymentMethods(paymentOption.paymentMethods)
                .flatMap(
                    TokenWrapperFlatMapper(
                        request = paymentOption,
                        token = token,
                        order = order
                    )
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CustomerInfoNavigator, ErrorHandlerConsumer)

            disposable.addTo(getInstance().disposable)
        }

        @JvmStatic
        @Synchronized
        private fun payWithApp(
            activity: AppCompatActivity,
            order: Order,
            paymentOption: PaymentOption
        ) {
            // This cast holds because pay calls payWithApp only when the single method is
            // AppToApp.
            val method = paymentOption.paymentMethods.first() as PaymentMethod.AppToApp

            // A pre-order response already on the method is reused. Otherwise the methods are
            // loaded and AppToAppRequestMapper builds the request.
            val preSingle = if (method.createPreOrderResponse == null) {
                getInstance().interactor.getPaymentMethods(paymentOption.paymentMethods)
                    .flatMap(
                        AppToAppRequestMapper(
                            option = paymentOption,
                            app = method,
                            order = order
                        )
                    )
            } else {
                Single.just(method.createPreOrderResponse)
            }

            // SupportedAppFinder finds the option's app in the response, and AppLinkLauncher opens
            // it from the given activity.
            val disposable = preSingle
                .flatMap(SupportedAppFinder(option = paymentOption))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    AppLinkLauncher(
                        activity = activity,
                        method = method
                    ),
                    ErrorHandlerConsumer
                )

            disposable.addTo(getInstance().disposable)
        }

        @JvmStatic
        @Synchronized
        private fun pay(
            order: Order,
            paymentOption: PaymentOption
        ) {
            // The option's methods are validated by ValidatedMethodsMapper and handed to
            // ProcessResultsConsumer with the option and order. The named order and paymentOption
            // arguments are what select this overload over the public pay.
            val disposable = getInstance().interactor.getPaymentMethods(paymentOption.paymentMethods)
                .flatMap(ValidatedMethodsMapper(paymentOption))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ProcessResultsConsumer(
                        option = paymentOption,
                        order = order
                    ),
                    ErrorHandlerConsumer
                )

            disposable.addTo(getInstance().disposable)
        }

        /**
         * runOnUiThread runs the runnable at once when already on the UI thread and posts it
         * otherwise, so entry points may be called from any thread.
         */
        private fun showProgressDialog(activity: Activity) {
            activity.runOnUiThread(
                ProgressDialogRunnable(activity = activity)
            )
        }

        /**
         * Rebuilds the option through its builder with a new method list. bankCode comes only from
         * the bank argument, so copy(methods) clears it to "". A null tokenWrapper keeps the
         * current one, and an empty appCode keeps the current appCode.
         */
        fun PaymentOption.copy(
            paymentMethods: List<PaymentMethod>,
            bank: Bank? = null,
            tokenWrapper: TokenWrapper? = null,
            appCode: String = ""
        ) = PaymentOption.newBuilder()
            .withLanguage(this.language)
            .withStyleResId(this.styleResId)
            .withCustomerEmail(this.customerEmail)
            .withCustomerPhone(this.customerPhone)
            .withUserId(this.userId)
            .withAuthToken(this.authToken)
            .withBankCode(bank?.bankCode ?: "")
            .withShopId(this.shopId)
            .withItemCode(this.itemCode)
            .withSupportedPaymentMethods(paymentMethods)
            .withSDKTransactionType(this.transactionType)
            .withPaymentToken(tokenWrapper ?: this.tokenWrapper)
            .withAppCode(appCode.ifEmpty { this.appCode })
            .withPeriod(this.period)
            .build()
    }
}
