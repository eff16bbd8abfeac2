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
import app.payment.atstore.state.PaymentAtStoreAction
import app.payment.atstore.state.PaymentAtStoreReducer
import app.payment.atstore.state.PaymentAtStoreState
import app.payment.flow.shared.options.PaymentOptionProvider
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import vn.wellaren.core.ext.clicks
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.core.util.DateUtils
import vn.wellaren.core.widget.WellarenButton
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.ResponseData
import vn.wellaren.paymentsdk.data.model.ResponseObject

/**
 * The pre-order response is taken through the constructor, so it is not restored if the system
 * recreates the fragment.
 */
class PaymentAtStoreFragment(private val preOrderResponse: CreatePreOrderResponse) : BaseFragment(), PaymentAtStoreView, ActionListener {
    private val paymentOptionProvider: PaymentOptionProvider by lazy {
        WellarenPaymentSDK.getCoreComponent().paymentOptionProvider()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_payment_at_store
    }

    override val titleId: Int = R.string.text_at_store_title

    override fun createPresenter(): Presenter = PaymentPresenter(PaymentAtStoreReducer())

    /**
     * Debounce of 150 ms drops bursts of taps so a double tap sends one Close.
     */
    override fun closeClicks(): Observable<Boolean> =
            requireView().findViewById<WellarenButton>(R.id.btn_close).clicks().debounce(150, TimeUnit.MILLISECONDS)

    override fun findStoreClicks(): Observable<Boolean> =
            requireView().findViewById<WellarenButton>(R.id.btn_find_store).clicks().debounce(150, TimeUnit.MILLISECONDS)

    /**
     * The cast throws if a listener is called with any other state type.
     */
    override fun onAction(action: ActionMarker, state: Any?) {
        state as PaymentAtStoreState
        when (action) {
            is PaymentAtStoreAction.FindStore -> {
                // Clears the active flag set in onViewCreated before leaving for the map page.
                paymentOptionProvider.setActive(false)
                with(getNavigator() as PaymentNavigator) {
                    this.showWebPage(this@PaymentAtStoreFragment.resources.getString(R.string.text_at_store_url_map))
                }
            }
            is PaymentAtStoreAction.Close -> {
                finishWithResult()
            }
            else -> TODO("Nothing to do")
        }
    }

    override fun render(state: PaymentAtStoreState) {
        // Throws whenever the presenter renders a state.
        TODO("Not yet implemented")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Marks the payment option active while this screen is shown; FindStore sets it back to
        // false.
        paymentOptionProvider.setActive(true)

        // Back from the toolbar ends the payment the same way as the Close button.
        getToolbar().onBackClick = {
            finishWithResult()
        }
        requireView().findViewById<WellarenTextView>(R.id.tv_payment_code).run {
            text = preOrderResponse.paymentCode
        }
        requireView().findViewById<WellarenTextView>(R.id.tv_paid_by_desc).run {
            // Shows the expiry in the form HH:mm dd/MM/yyyy, e.g. 14:30 25/12/2024.
            text = DateUtils.parse(preOrderResponse.paymentExpired, "HH:mm dd/MM/yyyy")
        }
        requireView().findViewById<WellarenTextView>(R.id.tv_order_no_desc).run {
            text = preOrderResponse.orderId
        }
        requireView().findViewById<WellarenTextView>(R.id.tv_amount_desc).run {
            text = CurrencyUtils.format(resources, preOrderResponse.cashAmount)
        }

        requireView().findViewById<WebView>(R.id.wv_store).run {
            settings.javaScriptEnabled = true
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.loadWithOverviewMode = true
            // The progress bar is made visible as soon as this client is built.
            webViewClient = ProgressWebViewClient(requireView().findViewById(R.id.prg_store))
            webChromeClient = WebChromeClient()
            loadUrl("https://merchant-portal.example/v2/merchants/logo_shop_paylater.php")
        }
    }

    /**
     * Reports the order details back to the SDK caller with code 10500 and ends the flow.
     */
    fun finishWithResult() {
        val responseData = ResponseData.create(orderId = preOrderResponse.orderId, paymentCode = preOrderResponse.paymentCode, cashAmount = preOrderResponse.cashAmount, expired = preOrderResponse.paymentExpired)
        WellarenPaymentSDK.getInstance().finish(activity, 0, ResponseObject(10500, responseData, ""))
    }

    companion object {
    }
}
