/*
 * Shows the pay-at-store screen for a created pre-order: its payment code, expiry, order number
 * and cash amount, plus a web page inside the screen. Close and find-store clicks go to the
 * presenter, which turns them into TransferAction values that come back through handleAction.
 * Find-store opens a map page through the navigator. Close, and the host activity's onReady
 * callback, end the SDK with a success result built from the same pre-order. onViewCreated sets
 * shouldFinishSdk to true, and it is set back to false only just before the map page opens.
 */
package app.payment.atstore

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.core.mvi.ActionListener
import app.core.mvi.ActionMarker
import app.core.mvi.BaseFragment
import app.core.mvi.Presenter
import app.navigation.PaymentNavigator
import app.payment.storage.PaymentOptionProvider
import app.transfer.state.TransferAction
import app.transfer.state.TransferReducer
import app.transfer.state.TransferState
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import vn.wellaren.core.ext.clicks
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.core.util.DateUtils
import vn.wellaren.core.widget.WellarenButton
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.model.GroupType
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.ResponseData
import vn.wellaren.paymentsdk.data.model.ResponseObject

class PaymentAtStoreFragment(private val preOrderResponse: CreatePreOrderResponse) : BaseFragment<PaymentAtStoreView, PaymentAtStorePresenter>(), PaymentAtStoreView, ActionListener<Any?> {
    /**
     * Looked up from the SDK core component on first access, not when the fragment is built.
     */
    private val paymentOptionProvider: PaymentOptionProvider by lazy {
        WellarenPaymentSDK.getCoreComponent().paymentPreferences
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_payment_at_store
    }

    override val titleResId: Int = R.string.text_at_store_title

    override fun createPresenter(): PaymentAtStorePresenter = PaymentAtStorePresenter(TransferReducer())

    /**
     * The debounce emits a click only after 150 ms pass with no further click, so a quick double
     * tap gives a single Close.
     */
    override fun closeClicks(): Observable<Boolean> =
            requireView().findViewById<WellarenButton>(R.id.btn_close).clicks().debounce(150, TimeUnit.MILLISECONDS)

    override fun findStoreClicks(): Observable<Boolean> =
            requireView().findViewById<WellarenButton>(R.id.btn_find_store).clicks().debounce(150, TimeUnit.MILLISECONDS)

    override fun handleAction(action: ActionMarker, state: Any?) {
        // The state must be a TransferState; any other type throws ClassCastException here.
        state as TransferState
        when (action) {
            is TransferAction.FindStore -> {
                // Cleared before navigating, which reverses the true set in onViewCreated, so the
                // flag is false while the map page is shown.
                paymentOptionProvider.shouldFinishSdk = false
                with(navigator<PaymentNavigator>()) {
                    this.showWebPage(this@PaymentAtStoreFragment.resources.getString(R.string.text_at_store_url_map))
                }
            }
            is TransferAction.Close -> {
                finishWithResult()
            }
            else -> TODO("Nothing to do")
        }
    }

    override fun render(state: TransferState) {
        TODO("Not yet implemented")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        paymentOptionProvider.shouldFinishSdk = true

        // Gives the host activity's ready callback the same success result as the Close button.
        hostActivity.onReady = {
            finishWithResult()
        }
        requireView().findViewById<WellarenTextView>(R.id.tv_payment_code).run {
            text = preOrderResponse.paymentCode
        }
        requireView().findViewById<WellarenTextView>(R.id.tv_paid_by_desc).run {
            // The expiry is passed through DateUtils.parse with an hour:minute day/month/year
            // pattern before it is shown.
            text = DateUtils.parse(preOrderResponse.paymentExpired, "HH:mm dd/MM/yyyy")
        }
        requireView().findViewById<WellarenTextView>(R.id.tv_order_no_desc).run {
            text = preOrderResponse.orderId
        }
        requireView().findViewById<WellarenTextView>(R.id.tv_amount_desc).run {
            // CurrencyUtils formats the amount with the fragment's resources.
            text = CurrencyUtils.format(resources, preOrderResponse.cashAmount)
        }

        requireView().findViewById<WebView>(R.id.wv_store).run {
            settings.javaScriptEnabled = true
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.loadWithOverviewMode = true
            // Creating this client shows the progress bar, and it is hidden once a page finishes
            // loading.
            webViewClient = ProgressWebViewClient(requireView().findViewById(R.id.prg_store))
            webChromeClient = WebChromeClient()
            loadUrl("https://merchant-portal.example/v2/merchants/logo_shop_paylater.php")
        }
    }

    /**
     * Copies orderId, paymentCode, cashAmount and paymentExpired into ResponseData, then hands it
     * to the SDK's finish with GroupType.SUCCESS for the current activity.
     */
    fun finishWithResult() {
        val responseData = ResponseData.create(orderId = preOrderResponse.orderId, paymentCode = preOrderResponse.paymentCode, totalAmount = preOrderResponse.cashAmount, paymentExpired = preOrderResponse.paymentExpired)
        WellarenPaymentSDK.getInstance().finish(activity, GroupType.SUCCESS, ResponseObject(10500, responseData, ""))
    }

    companion object {
    }
}
