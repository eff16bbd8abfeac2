/*
 * Shows the final payment screen: it takes the result from the fragment arguments, shows it as
 * success or failure, and starts a five-second countdown that ends the SDK flow. The presenter
 * reads the result through observeResult and the countdown trigger through observeTicking, then
 * calls render with each reduced state. showResult pushes into tickingSubject, which the presenter
 * turns into per-second ticks, and the final Idle state finishes the SDK. The continue button and
 * the host's onReady callback can finish it sooner with the same result.
 */
package app.payment.result

import android.os.Bundle
import android.view.View
import androidx.core.text.HtmlCompat
import app.payment.flow.Result as PaymentResult
import app.core.mvi.BaseFragment
import app.core.mvi.Presenter
import app.view.state.ActionReducer
import app.view.state.ViewState
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.fragment_payment_result.*
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R

internal class PaymentResultFragment : BaseFragment<PaymentResultView, PaymentResultPresenter>(), PaymentResultView {

    companion object {
        fun newInstance(result: PaymentResult) = PaymentResultFragment().apply {
            // The key must match the one the result getter reads, or observeResult emits nothing
            // and every finish path does nothing.
            arguments = Bundle().apply { putParcelable("py_payment_process_result", result) }
        }
    }

    /**
     * Fed by showResult; the presenter switchMaps each emission into a fresh interval, so a second
     * emission restarts the countdown from five.
     */
    private val tickingSubject = PublishSubject.create<Boolean>()

    override val titleResId: Int
        get() = R.string.text_payment_result

    override fun getLayoutResId(): Int
        = R.layout.fragment_payment_result

    override fun createPresenter(): PaymentResultPresenter {
        return PaymentResultPresenter(
            reducer = ActionReducer(),
            interactor = PaymentResultInteractor()
        )
    }

    /**
     * Read from the arguments on every access and null when the key is absent.
     */
    private val result: PaymentResult? get() = arguments?.getParcelable("py_payment_process_result")

    override fun onResume() {
        super.onResume()
        // Set again on every resume so that the host's ready callback finishes the SDK with this
        // screen's result.
        hostActivity.onReady = {
            result?.run {
                WellarenPaymentSDK.getInstance().finish(activity, groupType, response)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WellarenPaymentSDK.getCoreComponent().paymentPreferences.shouldFinishSdk = true
    }

    // MARK: PaymentResultView

    override fun observeTicking(): Observable<Boolean> {
        return tickingSubject.hide()
    }

    override fun observeResult(): Observable<PaymentResult> {
        // Emits once and completes; the result comes from fragment arguments, not from the
        // presenter. Without the argument nothing is emitted.
        return result?.let { Observable.just(it) } ?: Observable.empty()
    }

    private fun showResult(result: PaymentResult) {
        // Starts the countdown, which the presenter turns into ticks running from 5 down to 0 and
        // then Idle.
        tickingSubject.onNext(true)
        // Shows 5 at once, which matches the first tick the interval emits at second 0.
        tv_redirect.text =
                HtmlCompat.fromHtml(String.format(getString(R.string.text_payment_time_remaining, 5)), HtmlCompat.FROM_HTML_MODE_COMPACT)
        tv_total.text = CurrencyUtils.format(resources, result.totalAmount)
    }

    override fun render(state: ViewState) {
        when (state) {
            is ViewState.OnTickState -> {
                // Each tick rewrites the same text with the seconds left, so the display runs 5,
                // 4, 3, 2, 1, 0.
                tv_redirect.text =
                        HtmlCompat.fromHtml(String.format(getString(R.string.text_payment_time_remaining, state.second)), HtmlCompat.FROM_HTML_MODE_COMPACT)
            }

            is ViewState.RenderState -> {
                state.result?.run {
                    // Group type 0 shows the success layout; any other value shows the failure
                    // layout with the response message.
                    if (groupType == 0) {
                        iv_status.setImageResource(R.drawable.ic_payment_success)
                        tv_status.setText(R.string.text_payment_success)
                        tv_description.gone()
                        showResult(this)
                    } else {
                        iv_status.setImageResource(R.drawable.ic_payment_failed)
                        tv_status.setText(R.string.text_payment_failed)
                        tv_description.text = response.message
                        tv_description.visible()
                        showResult(this)
                    }
                    // The listener is replaced on each render, so the button finishes with the
                    // result from the latest render.
                    btn_continue.setOnClickListener(
                            FinishClickListener(
                                    owner = this@PaymentResultFragment,
                                    result = this
                            )
                    )
                }
            }

            is ViewState.IdleState -> {
                // Reached when the countdown maps to Idle; it finishes with the argument result
                // rather than the state, so it does nothing if that argument is missing.
                result?.run {
                    WellarenPaymentSDK.getInstance().finish(activity, groupType, response)
                }
            }
        }
    }
}
