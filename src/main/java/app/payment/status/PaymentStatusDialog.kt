/*
 * Shows a non-cancelable dialog that polls an order's status after payment and ends the payment
 * flow once the status is known. onStart pushes true into the ticking subject, and the presenter
 * turns it into a one-second countdown whose actions reach handleAction. Each ToggleAction with
 * loading false makes the dialog push the transaction and callback URL into the order info
 * subject. The resulting states go to renderState, where a final status calls finishPayment, which
 * finishes the SDK activity or shows the result screen and then dismisses.
 */
package app.payment.status

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.core.text.HtmlCompat
import app.core.mvi.ActionListener
import app.core.mvi.ActionMarker
import app.core.mvi.BaseMvpDialog
import app.core.mvi.Presenter
import app.orderinfo.state.OrderInfoAction
import app.orderinfo.state.OrderInfoReducer
import app.orderinfo.state.OrderInfoViewState
import app.payment.flow.Result as PaymentResult
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.orZero
import vn.wellaren.core.util.Ln
import vn.wellaren.core.widget.WellarenButton
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.CreatePreOrderResponse
import vn.wellaren.paymentsdk.data.model.OrderStatus
import vn.wellaren.paymentsdk.data.model.PendingTransaction
import vn.wellaren.paymentsdk.data.model.ResponseData
import vn.wellaren.paymentsdk.data.model.ResponseObject
import vn.wellaren.paymentsdk.ui.home.WellarenPaymentSDKActivity

class PaymentStatusDialog(
    context: Context,
    private val pendingTransaction: PendingTransaction,
    private val callbackUrl: Uri?
) : BaseMvpDialog<PaymentStatusView, PaymentStatusPresenter>(context), PaymentStatusView, ActionListener<OrderInfoViewState> {

    /**
     * The host context must be a WellarenPaymentSDKActivity, or the first access to this property
     * throws a ClassCastException.
     */
    private val activity by lazy { context as WellarenPaymentSDKActivity }

    /**
     * BehaviorSubject keeps the latest value, so a true pushed in onStart still reaches a
     * subscriber that arrives later; true starts the countdown and false stops it.
     */
    private val tickingIntentSubject by lazy { BehaviorSubject.create<Boolean>() }

    /**
     * Carries the transaction and the callback URL as a string, which the presenter sends as the
     * request token; a null URL becomes an empty string.
     */
    private val getOrderInfoIntentSubject by lazy { BehaviorSubject.create<Pair<PendingTransaction, String>>() }

    override val orderInfoIntents: Observable<Pair<PendingTransaction, String>> get() = getOrderInfoIntentSubject

    override val tickingIntents: Observable<Boolean> get() = tickingIntentSubject

    override fun getWidthScaleRatio() = 0.9f

    /**
     * Reads the repository, transaction type and payment option from the SDK singletons when the
     * presenter is created.
     */
    override fun createPresenter(): PaymentStatusPresenter {
        return PaymentStatusPresenter(
            OrderInfoReducer(),
            PaymentInteractor(
                WellarenPaymentSDK.getCoreComponent().paymentRepository,
                WellarenPaymentSDK.getInstance().paymentOption.transactionType,
                WellarenPaymentSDK.getInstance().paymentOption
            )
        )
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_payment_status
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back presses and outside touches cannot dismiss the dialog; it closes through the close
        // button or finishPayment.
        setCancelable(false)

        setCanceledOnTouchOutside(false)

        val warning = context.getString(R.string.text_payment_status_checking_warning)

        findViewById<WellarenTextView>(R.id.tv_message).text = HtmlCompat.fromHtml(warning, HtmlCompat.FROM_HTML_MODE_COMPACT)

        findViewById<WellarenButton>(R.id.btn_close).setOnClickListener {

            // Closing by hand reports the order as UNKNOWN with result code 1, which finishes the
            // SDK activity instead of showing a result screen.
            finishPayment(1, OrderStatus.UNKNOWN, pendingTransaction.preOrderResponse)

            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()

        // Starts the countdown each time the dialog starts; switchMap in the presenter drops any
        // countdown already running.
        tickingIntentSubject.onNext(true)
    }

    override fun renderState(state: OrderInfoViewState) {
        // Only OrderInfoState carries a response; other states are ignored.
        if (state !is OrderInfoViewState.OrderInfoState) return

        // A null response or any status other than these three leaves the dialog open and only
        // logs, so polling goes on until the countdown ends.
        when (state.response?.orderStatus) {
            OrderStatus.FAILURE -> {
                finishPayment(
                    -1,
                    OrderStatus.FAILURE,
                    pendingTransaction.preOrderResponse
                )

                return
            }
            OrderStatus.SUCCESS -> {
                finishPayment(0, OrderStatus.SUCCESS, pendingTransaction.preOrderResponse)

                return
            }
            OrderStatus.UNKNOWN -> {
                finishPayment(1, OrderStatus.UNKNOWN, pendingTransaction.preOrderResponse)

                return
            }
            else -> {

            }
        }

        Ln.w("Order is processing")
    }

    // Result codes: 0 for success, 1 for an unknown status, -1 for failure.
    private fun finishPayment(resultCode: Int, status: OrderStatus, response: CreatePreOrderResponse?, errorMessage: String? = null) {
        val orderId = response?.orderId

        val paymentCode = response?.paymentCode

        val cashAmount = response?.cashAmount.orZero()

        val expiredAt = response?.paymentExpired

        // The token query parameter from the callback URL is sent only on success; failure and
        // unknown results send an empty token.
        val paymentToken = if (resultCode == 0) callbackUrl?.getQueryParameter("token").orEmpty() else ""

        val data = ResponseData.create(paymentToken, null, null, orderId, null, paymentCode, 0.0, cashAmount, expiredAt, null)

        val responseObject = ResponseObject(status.code, data, errorMessage)

        // Result code 1, or a transaction with disabledPaymentResult set, finishes the SDK
        // activity directly; otherwise success and failure go to the result screen, e.g. FAILURE
        // with disabledPaymentResult false shows a result with code -1.
        if (resultCode == 1) {
            WellarenPaymentSDK.getInstance().finish(activity, resultCode, responseObject)
        } else if (pendingTransaction.disabledPaymentResult) {
            WellarenPaymentSDK.getInstance().finish(activity, resultCode, responseObject)
        } else {
            activity.navigator.showPaymentResult(PaymentResult(resultCode, cashAmount, null, responseObject), false)
        }

        dismiss()
    }

    override fun handleAction(action: ActionMarker, state: OrderInfoViewState) {
        when (action) {
            is OrderInfoAction.TimeoutAction -> {
                // action.value is the number of seconds left, from 60 down to 0, as computed in
                // TickMapper.
                val remainingTime = context.getString(R.string.text_payment_time_remaining, action.value).format()

                findViewById<WellarenTextView>(R.id.tv_remaining_time).text = HtmlCompat.fromHtml(remainingTime, HtmlCompat.FROM_HTML_MODE_COMPACT)
            }
            is OrderInfoAction.ToggleAction -> {
                // A request is sent only when the current state's loading flag is false, so ticks
                // that find loading true send nothing.
                if (!action.value) {
                    getOrderInfoIntentSubject.onNext(pendingTransaction to callbackUrl?.toString().orEmpty())
                }
            }
            is OrderInfoAction.IdleAction -> {
                // IdleAction arrives after second 61 or when the countdown is stopped; the timer
                // is hidden and the timeout message shown, while the dialog stays open for the
                // close button.
                findViewById<WellarenTextView>(R.id.tv_remaining_time).gone()
                findViewById<WellarenTextView>(R.id.tv_message).setText(R.string.text_payment_status_timeout)
            }
            is OrderInfoAction.FailedAction -> {
                // Stops the countdown before finishing, so no further ticks or checks follow the
                // failure; the throwable's message becomes the error message.
                tickingIntentSubject.onNext(false)

                finishPayment(-1, OrderStatus.FAILURE, pendingTransaction.preOrderResponse, action.throwable.message)
            }
        }
    }
}
