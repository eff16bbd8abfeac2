/*
 * Carries out payment navigation against a single host activity. In-app steps become fragments
 * swapped into one container, with their input passed as Parcelable arguments, while transfers,
 * external apps, browsers and image sharing leave through intents. A PaymentOptionProvider is the
 * state shared across these hand-offs. openAppPayment and openBrowserPayment record a pending
 * transaction plus the awaitingReturn and browserMode flags in it. Several in-app screens set
 * pendingTransaction back to null, so the provider keeps the last external hand-off only until one
 * of those screens is shown.
 */
package app.navigation

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import app.checkout.payment.PaymentMethodFragment
import app.payment.atstore.PaymentAtStoreFragment
import app.payment.atstore.PaymentWebFragment
import app.payment.card.PaymentInstallmentFragment
import app.payment.card.validation.CustomerInputFragment
import app.payment.checkout.AuthenticationCallback
import app.payment.checkout.AuthenticationFragment
import app.payment.checkout.PaymentConfirmFragment
import app.payment.customerinfo.CustomerInfoFragment
import app.payment.flow.CustomerInfo
import app.payment.flow.InputPaymentInfo as PaymentInfo
import app.payment.flow.SelectPaymentMethod as PaymentOptionWrapper
import app.payment.flow.Finish as PaymentRequest
import app.payment.flow.Result as PaymentResult
import app.payment.storage.PaymentOptionProvider
import app.payment.qrselect.QrSelectFragment
import app.payment.result.PaymentResultFragment
import app.payment.util.DeepLinks
import java.util.ArrayList
import vn.wellaren.core.ext.addFragment
import vn.wellaren.core.ext.replaceFragment
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.AuthenticationType
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentResponse
import vn.wellaren.paymentsdk.data.model.PendingTransaction
import vn.wellaren.paymentsdk.ui.transfer.PayTransferActivity

/**
 * All fragment screens are placed in R.id.fragment_container of this activity, so its layout needs
 * that container; the activity also supplies the package manager and context for every launch.
 */
class PaymentNavigatorImpl(
    val activity: AppCompatActivity,
    val paymentPreference: PaymentOptionProvider
) : PaymentNavigator {

    /**
     * Sends the image to apps that accept a PNG via ACTION_SEND; FLAG_GRANT_READ_URI_PERMISSION
     * lets the receiver read a content Uri it could not open otherwise. Assigning flags replaces
     * any flags set earlier.
     */
    override fun shareImage(uri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/png"
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        activity.startActivity(intent)
    }

    /**
     * Opens the installment fragment with info under the payment-info key, then drops any recorded
     * pending transaction.
     */
    override fun showPaymentInfo(info: PaymentInfo, addToBackStack: Boolean) {
        val fragment = PaymentInstallmentFragment()
        fragment.arguments = Bundle().apply { putParcelable("py_payment_process_payment_info", info) }
        activity.replaceFragment(fragment, R.id.fragment_container, addToBackStack)
        paymentPreference.pendingTransaction = null
    }
    /**
     * Same argument key and pending-transaction reset as showPaymentInfo, but with the QR
     * selection fragment.
     */
    override fun showQRCode(info: PaymentInfo, addToBackStack: Boolean) {
        val fragment = QrSelectFragment()
        fragment.arguments = Bundle().apply { putParcelable("py_payment_process_payment_info", info) }
        activity.replaceFragment(fragment, R.id.fragment_container, addToBackStack)
        paymentPreference.pendingTransaction = null
    }

    /**
     * Transfers run in their own activity started for a result with request code 62147, so the
     * outcome arrives in the host activity's onActivityResult. addToBackStack is not used for any
     * back stack; it is forwarded as the py_is_only_method_extra boolean.
     */
    override fun showTransferActivity(info: PaymentInfo, addToBackStack: Boolean) {
        paymentPreference.pendingTransaction = null
        val intent = Intent(activity, PayTransferActivity::class.java).apply {
            putExtra("py_wrapper_extra", info)
            putExtra("py_is_only_method_extra", addToBackStack)
        }
        activity.startActivityForResult(intent, 62147)
    }

    override fun showCardPayment(info: PaymentInfo, addToBackStack: Boolean) {
        // Chooses the card type string: InternationalCard and Recurring map to the credit type,
        // while DomesticCard and every other method map to domestic. For example, a Recurring
        // method yields py_card_type_credit.
        val type = when (info.method) {
            is PaymentMethod.DomesticCard -> "py_card_type_domestic"
            is PaymentMethod.InternationalCard, is PaymentMethod.Recurring -> "py_card_type_credit"
            else -> "py_card_type_domestic"
        }
        val fragment = CustomerInputFragment()
        fragment.arguments = Bundle().apply {
            // The type is stored under the fragment class's simple name, so reading it back needs
            // that same key.
            putString(CustomerInputFragment::class.java.simpleName, type)
            putParcelable("py_payment_process_payment_info", info)
        }
        activity.replaceFragment(fragment, R.id.fragment_container, addToBackStack)
        paymentPreference.pendingTransaction = null
    }

    /**
     * Launches an external app through appLink. The VIEW intent is first resolved with
     * MATCH_DEFAULT_ONLY. If a handler matches appCode, the intent is pinned to that activity;
     * otherwise the system resolves the implicit intent as usual.
     */
    override fun openAppPayment(appLink: String, appCode: String, paymentMethod: PaymentMethod, response: CreatePreOrderResponse, awaitingReturn: Boolean, browserMode: Boolean) {
        var intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(appLink)
        // NEW_TASK starts the target app in its own task rather than in the SDK activity's task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        val packageManager = activity.packageManager
        val resolvedActivityList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

        val locale = WellarenPaymentSDK.getInstance().paymentOption.language.locale
        // Prefer the installed app whose package name contains the app code
        val info = resolvedActivityList.firstOrNull {
            // For example, appCode "ABC" becomes "abc" and matches a package such as com.abc.pay;
            // the first match in query order wins.
            it.activityInfo.packageName.contains(appCode.toLowerCase(locale))
        }
        info?.let { intent = intent.setClassName(it.activityInfo.packageName, it.activityInfo.name) }

        // Preferences are written only after startActivity returns. If no activity handles the
        // link, startActivity throws ActivityNotFoundException and neither the flags nor the
        // pending transaction are recorded.
        activity.startActivity(intent)
        paymentPreference.shouldShowWarning = awaitingReturn
        paymentPreference.shouldFinishSdk = browserMode
        // Replaces any earlier pending transaction with one tied to this pre-order, method and
        // appCode.
        paymentPreference.pendingTransaction = (PendingTransaction.create(response, paymentMethod, appCode, null))
    }

    /**
     * Method selection always replaces the container without a back-stack entry. option is wrapped
     * in a PaymentOptionWrapper so it can travel as a Parcelable, and pendingTransaction is left
     * untouched.
     */
    override fun showPaymentMethod(option: NavigationOption) {
        val fragment = PaymentMethodFragment()
        fragment.arguments = Bundle().apply { putParcelable("py_payment_process_payment_method", PaymentOptionWrapper(option)) }
        activity.replaceFragment(fragment, R.id.fragment_container, false)
    }

    /**
     * The pre-order response goes straight into the fragment's constructor rather than an
     * arguments Bundle.
     */
    override fun showPreOrder(preOrderResponse: CreatePreOrderResponse, addToBackStack: Boolean) {
        val fragment = PaymentAtStoreFragment(preOrderResponse)
        activity.replaceFragment(fragment, R.id.fragment_container, addToBackStack)
        paymentPreference.pendingTransaction = null
    }

    override fun showWebPage(url: String) {
        // Web pages always request a back-stack entry, whatever screen is showing.
        activity.replaceFragment(PaymentWebFragment(url), R.id.fragment_container, true)
    }

    /**
     * Opens the payment URL in a browser. Unlike openAppPayment, the return flags and a pending
     * transaction keyed by bankCode are saved before anything is launched, so they are kept even
     * if the launch fails.
     */
    override fun openBrowserPayment(paymentMethod: PaymentMethod, response: CreatePreOrderResponse, bankCode: String, awaitingReturn: Boolean, browserMode: Boolean) {
        paymentPreference.shouldShowWarning = awaitingReturn
        paymentPreference.shouldFinishSdk = browserMode
        paymentPreference.pendingTransaction = (PendingTransaction.create(response, paymentMethod, bankCode = bankCode))

        // Browsers on the device that also offer a Custom Tabs service
        val packageManager = activity.packageManager
        // A VIEW intent for a generic http URI in the BROWSABLE category lists the installed
        // activities able to open web links.
        val activityIntent = Intent()
            .setAction(Intent.ACTION_VIEW)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setData(Uri.fromParts("http", "", null))
        val resolvedActivityList = packageManager.queryIntentActivities(activityIntent, 0)
        val customTabsBrowsers = ArrayList<ResolveInfo>()
        for (info in resolvedActivityList) {
            val serviceIntent = Intent()
            serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
            serviceIntent.setPackage(info.activityInfo.packageName)
            // A browser counts as Custom Tabs capable only if its own package resolves the
            // CustomTabsService action; resolveService returns null otherwise.
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                customTabsBrowsers.add(info)
            }
        }

        // With no capable browser, DeepLinks helpers build the URI for each method and
        // DeepLinks.buildIntent launches it. DomesticCard and Installment share the bank helper,
        // and methods outside the listed ones only get the locale appended as a query parameter.
        if (customTabsBrowsers.isEmpty()) {
            val url = response.paymentUrl
            val locale = WellarenPaymentSDK.getInstance().paymentOption.language.locale
            val uri = when (paymentMethod) {
                is PaymentMethod.DomesticCard, is PaymentMethod.Installment -> DeepLinks.buildBankPaymentUri(url, locale)
                is PaymentMethod.InternationalCard -> DeepLinks.buildCcPaymentUri(url, locale)
                is PaymentMethod.EWallet -> DeepLinks.buildAccountUri(url, locale)
                else -> Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("", locale.toString())
                    .build()
            }

            activity.startActivity(DeepLinks.buildIntent(uri))
        } else {
            val url = response.paymentUrl
            val locale = WellarenPaymentSDK.getInstance().paymentOption.language.locale
            // The same method grouping is applied inline. Each listed branch appends a
            // method-specific tag and then the locale as query parameters; the fallback appends
            // only the locale.
            val uri = when (paymentMethod) {
                is PaymentMethod.DomesticCard, is PaymentMethod.Installment -> Uri.parse(url).buildUpon()
                    .appendQueryParameter("", "bank-payment")
                    .appendQueryParameter("", locale.toString())
                    .build()
                is PaymentMethod.InternationalCard -> Uri.parse(url).buildUpon()
                    .appendQueryParameter("", "cc-payment")
                    .appendQueryParameter("", locale.toString())
                    .build()
                is PaymentMethod.EWallet -> Uri.parse(url).buildUpon()
                    .appendQueryParameter("", "wellaren-account")
                    .appendQueryParameter("", locale.toString())
                    .build()
                else -> Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("", locale.toString())
                    .build()
            }

            // BrowserLaunchData pairs the activity with the URI and supplies the session given to
            // the Custom Tabs builder.
            val launchDataBuilder = BrowserLaunchData(activity, uri)
            val builder = CustomTabsIntent.Builder(launchDataBuilder.getSession())
            // Shows the page title and lets the URL bar hide while the page scrolls.
            builder.setShowTitle(true)
            builder.setUrlBarHidingEnabled(true)
            // Toolbar uses the theme's colorPrimary, falling back to the SDK color
            val context = launchDataBuilder.activity
            val typedValue = TypedValue()
            val params = CustomTabColorSchemeParams.Builder()
                .setToolbarColor(
                    if (context.theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)) typedValue.data
                    else ContextCompat.getColor(context, R.color.py_colorPrimary)
                )
                .build()
            builder.setDefaultColorSchemeParams(params)
            // Opens the URI built above in the chosen Custom Tabs browser, using the activity and
            // URI held by launchDataBuilder.
            builder.build().launchUrl(launchDataBuilder.activity, launchDataBuilder.uri)
        }
    }

    /**
     * Authentication goes through addFragment instead of replaceFragment, always with the
     * back-stack flag set. resultListener is handed to the fragment's constructor together with
     * authType and paymentResponse.
     */
    override fun showAuthentication(authType: AuthenticationType, paymentResponse: PaymentResponse, resultListener: AuthenticationCallback) {
        val fragment = AuthenticationFragment(authType, paymentResponse, resultListener)
        activity.addFragment(fragment, R.id.fragment_container, true)
    }

    override fun showPaymentResult(result: PaymentResult, addToBackStack: Boolean) {
        val fragment = PaymentResultFragment()
        // The result travels under its own key, and pendingTransaction is left as it is.
        fragment.arguments = Bundle().apply { putParcelable("py_payment_process_result", result) }
        activity.replaceFragment(fragment, R.id.fragment_container, addToBackStack)
    }

    /**
     * Always requests a back-stack entry, since this method takes no addToBackStack parameter.
     */
    override fun showPaymentFinish(request: PaymentRequest) {
        val fragment = PaymentConfirmFragment()
        fragment.arguments = Bundle().apply { putParcelable("py_payment_process_finish", request) }
        activity.replaceFragment(fragment, R.id.fragment_container, true)
    }

    override fun showCustomerInfo(customerInfo: CustomerInfo, addToBackStack: Boolean) {
        val fragment = CustomerInfoFragment()
        fragment.arguments = Bundle().apply { putParcelable("py_payment_process_customer_info", customerInfo) }
        activity.replaceFragment(fragment, R.id.fragment_container, addToBackStack)
        // Like the other in-app entry screens, this one clears the recorded pending transaction
        // after the fragment is placed.
        paymentPreference.pendingTransaction = null
    }

}
