/*
 * Shows the outcome of a transfer from a PaymentResult.PaymentExtra stored in the arguments by
 * newInstance. onViewCreated fills in the order number and the total, received and difference
 * amounts. It then configures the screen by the extra's subtype: both success subtypes show the
 * QR-bank section, Extra reports an overpayment, and Insufficient offers to pay again. The
 * continue buttons and the host's onReady handler all finish the SDK with the response's
 * paidAmount replaced by the received amount.
 */
package app.payment.result2

import android.os.Bundle
import android.view.View
import androidx.core.text.HtmlCompat
import app.core.mvi.DialogHelper
import app.navigation.TransferPresenter
import kotlin.math.abs
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.orZero
import vn.wellaren.core.ext.visible
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.core.widget.WellarenButton
import vn.wellaren.core.widget.WellarenImageView
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R

internal class TransferResultFragment : DialogHelper() {

    private val titleRes: Int = R.string.text_payment_result

    override fun getLayoutResId(): Int = R.layout.fragment_pay_transfer_result

    override val titleResId: Int get() = titleRes

    /**
     * Read lazily on first use. The !! throws if the fragment was created without newInstance, so
     * that the bundle has no "py_result_extra" entry.
     */
    private val result: PaymentResult.PaymentExtra by lazy {
        arguments?.getParcelable<PaymentResult.PaymentExtra>("py_result_extra")!!
    }

    override fun onResume() {
        super.onResume()
        // Reinstalled on every resume. It makes the same finish call as the continue buttons, so
        // the host's handler and those buttons report the same paidAmount. BackPressLambda sets
        // onReady to null before it calls onBackPressed.
        hostActivity.onReady = {
            WellarenPaymentSDK.getInstance().finish(
                activity,
                result.groupType,
                result.response.copy(
                    data = result.response.data?.copy(
                        paidAmount = orZero(result.orderInfo?.receivedAmount)
                    )
                )
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set to true every time the view is created. The pay-again button is the only place in
        // this file that sets it back to false.
        WellarenPaymentSDK.getCoreComponent().paymentPreferences.shouldFinishSdk = true

        val data = result.response.data
        val orderInfo = result.orderInfo

        requireView().findViewById<WellarenTextView>(R.id.tv_order_no).text =
            orderInfo?.orderId

        // Example: a total of 500,000 and a received amount of 300,000 give remainText for
        // 200,000. A received amount of 600,000 gives 100,000, because abs drops the sign. This
        // lets the same text serve as the shortfall for Insufficient and the surplus for Extra.
        val totalAmount = orZero(data?.totalAmount)
        val receivedAmount = orZero(orderInfo?.receivedAmount)
        val remainText = CurrencyUtils.format(
            resources, abs(totalAmount - receivedAmount),
        )

        requireView().findViewById<WellarenTextView>(R.id.tv_order_amount).text = CurrencyUtils.format(
            resources, totalAmount,
        )
        requireView().findViewById<WellarenTextView>(R.id.tv_transfer_amount).text = CurrencyUtils.format(
            resources, receivedAmount,
        )
        requireView().findViewById<WellarenTextView>(R.id.tv_transfer_remain_amount).text = remainText

        // A PaymentExtra subtype that is not matched here keeps the section visibility and buttons
        // as the layout defines them.
        when (result) {
            is PaymentResult.PaymentExtra.SuccessExtra, is PaymentResult.PaymentExtra.SuccessInsufficient -> {
                visible(requireView().findViewById<View>(R.id.layout_qr_bank))
                gone(requireView().findViewById<View>(R.id.layout_pay_transfer))
                gone(requireView().findViewById<WellarenButton>(R.id.btn_pay_again))
                visible(requireView().findViewById<WellarenButton>(R.id.btn_continue))

                requireView().findViewById<WellarenImageView>(R.id.iv_status).setImageResource(R.drawable.ic_payment_success)
                requireView().findViewById<WellarenTextView>(R.id.tv_pay_transfer_status).setText(R.string.text_qr_pay_result_pay_successful)
                requireView().findViewById<WellarenTextView>(R.id.tv_transfer_description).text =
                    requireContext().getString(R.string.text_qr_pay_result_successful_success_warning)
                requireView().findViewById<WellarenTextView>(R.id.tv_transaction_id).text =
                    orderInfo?.orderId
                requireView().findViewById<WellarenTextView>(R.id.tv_transaction_amount).text =
                    CurrencyUtils.format(resources, totalAmount)
                requireView().findViewById<WellarenTextView>(R.id.tv_transfer_actual_amount).text =
                    CurrencyUtils.format(resources, receivedAmount)

                // Finishes the SDK with paidAmount set to the received amount passed through
                // orZero, the same value the onReady handler sends.
                requireView().findViewById<WellarenButton>(R.id.btn_continue)
                    .setOnClickListener {
                        WellarenPaymentSDK.getInstance().finish(
                            activity,
                            result.groupType,
                            result.response.copy(
                                data = result.response.data?.copy(
                                    paidAmount = orZero(result.orderInfo?.receivedAmount)
                                )
                            )
                        )
                    }
            }
            is PaymentResult.PaymentExtra.Extra -> {
                // For an overpayment, the status still reads successful, the remain row is labeled
                // as a surplus, and the refund note is hidden.
                gone(requireView().findViewById<View>(R.id.layout_qr_bank))
                visible(requireView().findViewById<View>(R.id.layout_pay_transfer))

                requireView().findViewById<WellarenImageView>(R.id.iv_status).setImageResource(R.drawable.ic_payment_success)
                requireView().findViewById<WellarenTextView>(R.id.tv_pay_transfer_status).setText(R.string.text_qr_pay_result_pay_successful)
                requireView().findViewById<WellarenTextView>(R.id.tv_transfer_remain).setText(R.string.text_qr_pay_result_redundancy_amount)
                gone(requireView().findViewById<WellarenTextView>(R.id.tv_pay_transfer_refund))
                gone(requireView().findViewById<WellarenButton>(R.id.btn_pay_again))
                visible(requireView().findViewById<WellarenButton>(R.id.btn_continue))


                // remainText fills the string resource's format argument. The text then passes
                // through String.format with no arguments and is parsed as HTML, so markup in the
                // resource is shown as styling.
                requireView().findViewById<WellarenTextView>(R.id.tv_transfer_description).text =
                    getString(R.string.text_qr_pay_result_successful_redundancy, remainText)
                        .let { String.format(it) }
                        .let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT) }

                // Like the Paid branch, this finishes with paidAmount replaced by the received amount.
                requireView().findViewById<WellarenButton>(R.id.btn_continue)
                    .setOnClickListener {
                        WellarenPaymentSDK.getInstance().finish(
                            activity, result.groupType,
                            result.response.copy(
                                data = result.response.data?.copy(
                                    paidAmount = orZero(result.orderInfo?.receivedAmount)
                                )
                            )
                        )
                    }
            }
            is PaymentResult.PaymentExtra.Insufficient -> {
                // For a shortfall, the screen shows the failure icon and text plus the refund note
                // and the pay-again button, and hides continue.
                gone(requireView().findViewById(R.id.layout_qr_bank))
                visible(requireView().findViewById(R.id.layout_pay_transfer))

                requireView().findViewById<WellarenImageView>(R.id.iv_status)
                    .setImageResource(R.drawable.ic_payment_failed)
                requireView().findViewById<WellarenTextView>(R.id.tv_pay_transfer_status)
                    .setText(R.string.text_qr_pay_result_pay_not_completed)
                requireView().findViewById<WellarenTextView>(R.id.tv_transfer_remain)
                    .setText(R.string.text_qr_pay_result_not_enough_amount)
                visible(requireView().findViewById(R.id.tv_pay_transfer_refund))
                visible(requireView().findViewById(R.id.btn_pay_again))
                gone(requireView().findViewById(R.id.btn_continue))


                requireView().findViewById<WellarenTextView>(R.id.tv_transfer_description).text =
                    getString(R.string.text_qr_pay_result_failed_not_enough, remainText)
                        .let { String.format(it) }
                        .let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT) }

                requireView().findViewById<WellarenButton>(R.id.btn_pay_again)
                    .setOnClickListener {
                        // Cleared before navigating. This is the only place in this file that sets
                        // the flag false.
                        WellarenPaymentSDK.getCoreComponent().paymentPreferences.shouldFinishSdk = false
                        // Starts a new pre-order for what is still owed: cashAmount becomes total
                        // minus received, for example 500,000 − 300,000 = 200,000. The received
                        // amount, the total and result.originalAmount are passed along unchanged.
                        navigator<TransferPresenter>().showProgress(
                            PaymentResult.PreOrderInfo(
                                result.preOrderResponse.copy(
                                    cashAmount = totalAmount - receivedAmount
                                ),
                                result.method,
                                receivedAmount,
                                totalAmount,
                                result.originalAmount
                            )
                        )
                    }
            }
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun visible(view: View) = view.visible()

    private fun gone(view: View) = view.gone()

    private fun orZero(value: Double?) = value.orZero()

    companion object {
        // result is read from this bundle key, so this is how the fragment has to be built.
        fun newInstance(result: PaymentResult.PaymentExtra) = TransferResultFragment().apply {
            arguments = Bundle().apply { putParcelable("py_result_extra", result) }
        }
    }
}
