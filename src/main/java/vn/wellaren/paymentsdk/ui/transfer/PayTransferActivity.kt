package vn.wellaren.paymentsdk.ui.transfer

import android.os.Bundle
import app.navigation.TransferPresenter
import app.payment.flow.InputPaymentInfo
import app.payment.result2.PaymentResult
import app.transfer.di.ActivityComponent
import app.transfer.di.ActivityComponentImpl
import payment.ui.BaseActivity
import vn.wellaren.core.widget.WellarenImageView
import vn.wellaren.model.GroupType
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.ResponseObject

/**
 * Hosts the bank-transfer screens (transfer details with the QR, then the results) in
 * fragment_container. It is started for result 62147 with the pre-order and method under
 * "py_wrapper_extra"; WellarenPaymentSDK.finish sets RESULT_OK, which also closes the SDK screen.
 */
class PayTransferActivity : BaseActivity() {

    /**
     * Built once, on first use, and shared by the fragments through getActivityComponent().
     */
    private val component: ActivityComponent by lazy {
        // The component is created on first access, so coreComponent must be usable by then.
        ActivityComponentImpl(this, coreComponent.value)
    }

    /**
     * Opens the transfer screens in this activity; DialogHelper.navigator returns it to them.
     */
    val transferPresenter: TransferPresenter
        get() = component.presenter

    /**
     * True when transfer is the only payment method, so leaving this screen ends the payment
     * instead of going back to the method list.
     */
    private val isOnlyMethod: Boolean by lazy {
        intent.getBooleanExtra("py_is_only_method_extra", false)
    }

    fun getActivityComponent(): ActivityComponent = component

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the layout inflates with the SDK's style.
        setTheme(WellarenPaymentSDK.getInstance().paymentOption.styleResId)
        setContentView(R.layout.activity_home)

        // The safe call tolerates a layout without the navigation view. The button behaves like
        // the back key.
        findViewById<WellarenImageView>(R.id.imageView_navigation)
            ?.setOnClickListener {
                onBackPressed()
            }

        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            // requireNotNull throws IllegalArgumentException if the extra is missing.
            val info = requireNotNull(intent.getParcelableExtra<InputPaymentInfo>("py_wrapper_extra"))
            val cashAmount = info.preOrderResponse.cashAmount
            // Nothing is paid yet; the order amount is the pre-order's cash amount.
            transferPresenter.showProgress(
                PaymentResult.PreOrderInfo(info.preOrderResponse, info.method, null, cashAmount, cashAmount)
            )
        }
    }

    override fun onBackPressed() {
        // The shown screen decides first, e.g. by asking to confirm leaving.
        val handler = onReady
        // When the shown screen has a handler, it fully takes over the back press. Neither
        // finishing nor the default back runs.
        if (handler != null) {
            handler()
        } else if (isOnlyMethod) {
            // With no method list to return to, back ends the payment as CANCEL with code -1.
            WellarenPaymentSDK.getInstance().finish(this, GroupType.CANCEL, ResponseObject(-1, null, ""))
        } else {
            super.onBackPressed()
        }
    }
}
