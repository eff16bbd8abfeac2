/*
 * Hosts the payment SDK flow. On a normal launch it applies the SDK theme, wires the navigation
 * icon and opens the first screen chosen by the presenter's navigation arguments. On a launch or
 * new intent carrying a URI, it treats the URI as a payment result returned from a browser or
 * another app. The lazily built presenter owns the shared payment preferences (pending
 * transaction, warning flag and finish flag), which onCreate, onBackPressed, onRestart and
 * handleIntentData read and reset. onRestart shows a warning for a still-pending transaction, and
 * handleIntentData replaces it with a status dialog when the returned order matches, or otherwise
 * ends the SDK with an error result.
 */
package vn.wellaren.paymentsdk.ui.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.text.HtmlCompat
import app.payment.flow.CustomerInfo
import app.payment.flow.InputPaymentInfo
import payment.ui.BaseActivity
import app.transfer.di.PaymentComponents
import app.navigation.NavigationOption
import app.navigation.PaymentNavigator
import app.sdk.flow.ActivityFlowComponent
import app.sdk.flow.CancelPaymentDialogAction
import app.sdk.flow.PendingTransactionDialogAction
import app.payment.status.PaymentStatusDialog
import io.reactivex.disposables.CompositeDisposable
import vn.wellaren.core.widget.WellarenAlertDialog
import vn.wellaren.core.widget.WellarenImageView
import vn.wellaren.model.GroupType
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.ResponseObject

class WellarenPaymentSDKActivity : BaseActivity() {

    /**
     * Holds the finish-flag subscription made in onCreate, which is disposed in onDestroy.
     */
    private val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * Built on first access from this activity and the core component cast to PaymentComponents;
     * the cast throws if the core component has another type.
     */
    private val presenter: ActivityFlowComponent by lazy {
        ActivityFlowComponent(
            this,
            coreComponent.value as PaymentComponents
        ).also {
            // Initialising state and clearing the cache when the presenter is first built gives
            // each launch a fresh flow; because the property is lazy, this happens on first
            // access. A launch through the app link keeps the pending transaction for
            // handleIntentData, which resets the state once it has read it.
            if (intent?.data != null) return@also
            it.paymentPreferences.reset()
            it.imageService.clearCache()
        }
    }
    /**
     * Delegates to the presenter, so the first read of navigator also builds the presenter.
     */
    val navigator: PaymentNavigator by lazy {
        presenter.navigator
    }

    /**
     * The pending-transaction warning built in onRestart, kept so that handleIntentData can
     * dismiss it and onRestart does not build a second one.
     */
    var alertDialog: WellarenAlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Opened through an app link: only handle the returned payment result
        intent?.let { thisIntent ->
            thisIntent.data?.let {
                // A link that carries data is treated only as a returned payment result, and the
                // return skips theme and navigation setup; the layout holds the result screen.
                setContentView(R.layout.activity_home)
                handleIntentData(it)
                return
            }
        }

        // The theme is applied before setContentView so that the inflated layout picks it up.
        setTheme(WellarenPaymentSDK.getInstance().paymentOption.styleResId)
        setContentView(R.layout.activity_home)

        // Switches the navigation icon to a close icon while the SDK is flagged to finish on back,
        // and to a back arrow otherwise. The view is looked up on each emission and skipped if
        // absent.
        disposables.add(
            presenter.paymentPreferences.observeFinishSdk().subscribe { shouldFinish ->
                findViewById<WellarenImageView>(R.id.imageView_navigation)?.let {
                    it.setImageResource(
                        if (shouldFinish) R.drawable.py_icon_close_white_wrapped
                        else R.drawable.ic_py_navigation_back
                    )
                }
            }
        )

        findViewById<WellarenImageView>(R.id.imageView_navigation)
            ?.setOnClickListener {
                onBackPressed()
            }

        // Picks the first screen from the presenter's navigation arguments, passing each screen
        // its own response and method with screen-specific Boolean flags. Card and recurring
        // methods open card payment, and installment opens payment info. Any unlisted option, and
        // a MethodPayment with any other method, navigates nowhere.
        when (val navOption = presenter.navigationArgs) {
            is NavigationOption.BankOption -> {
                navigator.showPaymentMethod(navOption)
            }

            is NavigationOption.PaymentCommand -> {
                navigator.openBrowserPayment(
                    navOption.method,
                    navOption.response,
                    "",
                    awaitingReturn = true,
                    browserMode = true
                )
            }

            is NavigationOption.MethodSelection -> {
                navigator.showQRCode(InputPaymentInfo(navOption.response, navOption.method), false)
            }

            is NavigationOption.MethodChoice -> {
                navigator.showTransferActivity(InputPaymentInfo(navOption.response, navOption.method), true)
            }

            is NavigationOption.PreOrderResponse -> {
                navigator.showPreOrder(navOption.response, false)
            }

            is NavigationOption.MethodPayment -> {
                when (navOption.method) {
                    is PaymentMethod.DomesticCard,
                    is PaymentMethod.InternationalCard,
                    is PaymentMethod.Recurring -> {
                        navigator.showCardPayment(InputPaymentInfo(navOption.response, navOption.method), false)
                    }

                    is PaymentMethod.Installment -> {
                        navigator.showPaymentInfo(InputPaymentInfo(navOption.response, navOption.method), false)
                    }

                    else -> {

                    }
                }
            }

            is NavigationOption.TokenCustomerInfoCommand -> {
                navigator.showCustomerInfo(
                    CustomerInfo(
                        preOrderResponse = navOption.response,
                        paymentToken = navOption.paymentToken,
                        cardInfo = navOption.cardInfo,
                        tokenizationInfo = navOption.tokenizationInfo,
                        method = navOption.method
                    ),
                    false
                )
            }

            is NavigationOption.DeepLinkPayment -> {
                navigator.openAppPayment(
                    navOption.deepLink,
                    navOption.appCode,
                    navOption.paymentMethod,
                    navOption.response,
                    true,
                    true
                )
            }
            is NavigationOption.OrderMethods -> {
                navigator.showPaymentMethod(navOption)
            }
            else -> {

            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent without data reaches handleIntentData as null and so ends the SDK with a
        // FAILURE result.
        handleIntentData(intent?.data)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /**
     * Back has three outcomes. While the warning flag is set, it only invokes onReady, if that
     * callback is set. With fragments on the back stack, it invokes shouldIntercept and then pops
     * one. At the root, it ends the SDK with a CANCEL result rather than just closing the
     * activity.
     */
    override fun onBackPressed() {
        if (presenter.paymentPreferences.shouldShowWarning) {
            onReady?.invoke()
        } else {
            if (supportFragmentManager.backStackEntryCount > 0) {
                shouldIntercept?.invoke()
                super.onBackPressed()
            } else {
                WellarenPaymentSDK.getInstance().finish(
                    this,
                    GroupType.CANCEL,
                    ResponseObject(-1, null, "")
                )
            }
        }
    }

    /**
     * Runs when the user comes back from the browser or the other app, not on the first start:
     * the screen that launches a payment from onCreate keeps its pending transaction for the
     * app-link return (onNewIntent runs before this).
     */
    override fun onRestart() {
        super.onRestart()

        // Nothing happens unless a transaction is pending, the SDK is flagged to finish, the
        // activity is not finishing and the transaction has a pre-order response.
        if (presenter.paymentPreferences.pendingTransaction != null) {
            if (presenter.paymentPreferences.shouldFinishSdk) {
                val currentTransaction = presenter.paymentPreferences.pendingTransaction
                val shouldShowWarning = presenter.paymentPreferences.shouldShowWarning
                val shouldFinishSdk = presenter.paymentPreferences.shouldFinishSdk
                if (!this.isFinishing &&
                    shouldFinishSdk &&
                    currentTransaction?.preOrderResponse != null) {
                    // Guards against stacking a second dialog when onRestart runs again before the
                    // first one is dismissed.
                    if (alertDialog == null) {
                        alertDialog = WellarenAlertDialog.Builder(this)
                            .setConfirmMode(true)
                            .setTitle(R.string.text_payment_sdk_title)
                            .setMessage(
                                HtmlCompat.fromHtml(getString(R.string.text_warning_message),
                                    HtmlCompat.FROM_HTML_MODE_COMPACT
                                )
                            )
                            .setPositiveButtonTitle(
                                HtmlCompat.fromHtml(getString(R.string.text_complete_payment_title),
                                    HtmlCompat.FROM_HTML_MODE_COMPACT
                                )
                            )
                            .setPositiveButtonListener(
                                PendingTransactionDialogAction(
                                    currentTransaction,
                                    this,
                                    shouldFinishSdk,
                                    shouldShowWarning
                                )
                            )
                            .setNegativeButtonTitle(R.string.py_text_close)
                            .setNegativeButtonListener(
                                CancelPaymentDialogAction(
                                    this,
                                    shouldFinishSdk,
                                    shouldShowWarning
                                )
                            )
                            .create()
                        alertDialog?.show()
                    }

                    // Clearing the pending transaction and the warning flag here means the warning
                    // appears once per pending transaction. If any condition above fails, both
                    // stay set for a later restart or for handleIntentData.
                    presenter.paymentPreferences.pendingTransaction = null
                    presenter.paymentPreferences.clearShouldShowWarning()
                }
            }
        }
    }

    /**
     * Resolves a returned URI into one of four outcomes. A null URI ends the SDK with FAILURE and
     * the default error message. A URI with no pending transaction ends it with UNKNOWN and the
     * unknown-order message. An order id that differs from the order_no query parameter, or an
     * activity already finishing, ends it with UNKNOWN and the expired-order message. A match, for
     * example order_no=A1 against orderId A1, shows the status dialog.
     */
    fun handleIntentData(data: Uri?){
        data?.let { uri ->
            presenter.paymentPreferences.shouldShowWarning = false
            // The warning flag was cleared just above for every non-null URI, whatever the outcome
            // below, so later back presses skip onReady.
            presenter.paymentPreferences.pendingTransaction?.let { transaction->
                val orderNo = uri.getQueryParameter("order_no") ?: ""
                if (!this@WellarenPaymentSDKActivity.isFinishing &&
                    transaction.preOrderResponse?.orderId == orderNo) {
                    // The dialog receives the transaction captured by let, so it still holds it
                    // after reset() runs on the next line.
                    val dialog = PaymentStatusDialog(this, transaction, uri)
                    presenter.paymentPreferences.reset()
                    // Closes the warning dialog from onRestart, if it is showing, so it does not
                    // sit over the status dialog; the field is cleared so a later resume can build
                    // a new one.
                    if (alertDialog != null && alertDialog?.isShowing == true) {
                        alertDialog?.dismiss()
                        alertDialog = null
                    }
                    dialog.show()
                } else {
                    WellarenPaymentSDK.getInstance()
                        .finish(this,
                            GroupType.UNKNOWN,
                            ResponseObject(
                                -1,
                                null,
                                getString(R.string.text_app_link_order_expired)
                            )
                        )
                }
            } ?: run {
                WellarenPaymentSDK.getInstance()
                    .finish(this,
                        GroupType.UNKNOWN,
                        ResponseObject(
                            -1,
                            null,
                            getString(R.string.text_app_link_order_unknown)
                        )
                    )
            }
        } ?: run {
            WellarenPaymentSDK.getInstance()
                .finish(this,
                    GroupType.FAILURE,
                    ResponseObject(
                        -1,
                        null,
                        getString(R.string.py_text_message_error_default)
                    )
                )
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result with this request code and RESULT_OK closes the activity; any other result
        // is left to the base class.
        if (requestCode == 62147 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
