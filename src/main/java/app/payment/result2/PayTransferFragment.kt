/*
 * Shows the details a payer needs for a bank or QR transfer, with copy, save, share, guide and
 * expand controls, and reacts to the order result. State arrives through render, which fills the
 * texts and reinstalls click listeners on each call, while one-off actions arrive through
 * handleAction, which opens dialogs, saves or shares a capture of layout_frame and routes the
 * final order status. Save, share, guide and back-press events leave as Observables exposed by the
 * view interface, and back presses come from a handler put on the host PayTransferActivity in
 * onResume. Saving checks WRITE_EXTERNAL_STORAGE only on API 23 to 28; a grant reported to
 * onRequestPermissionsResult replays the save tap, and a refusal leads to a toast or a Settings
 * dialog depending on a stored denied flag. The host must be a PayTransferActivity, since
 * activityComponent and onResume cast to it with as.
 */
package app.payment.result2

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.io.IOException
import java.util.concurrent.TimeUnit

import app.payment.flow.Result
import app.core.mvi.ActionListener
import app.core.mvi.ActionMarker
import app.core.mvi.BaseFragment
import app.core.mvi.Presenter
import app.navigation.TransferPresenter
import app.payment.qrselect.widget.AppQrAdapter
import app.payment.transfer.state.PaymentAction
import app.payment.transfer.state.PaymentActionReducer
import app.payment.transfer.state.PayTransferViewState
import app.payment.util.GridSpacingDecoration

import vn.wellaren.core.ext.clicks
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.orZero
import vn.wellaren.core.ext.visible
import vn.wellaren.core.service.FileManager
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.core.util.Ln
import vn.wellaren.core.widget.WellarenAlertDialog
import vn.wellaren.core.widget.WellarenTextView
import vn.wellaren.model.GroupType
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.OrderStatus
import vn.wellaren.paymentsdk.data.model.PayTransferType
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.ResponseData
import vn.wellaren.paymentsdk.data.model.ResponseObject
import vn.wellaren.paymentsdk.ui.transfer.PayTransferActivity

class PayTransferFragment : BaseFragment<PayTransferView, PayTransferPresenter>(), PayTransferView, ActionListener<PayTransferViewState> {
    /**
     * Dimension resource used below only as the inset around the transparent window background of
     * the paid-amount Back dialog, converted to whole pixels with getDimensionPixelOffset.
     */
    private val cornerRadiusRes = R.dimen.py_csRoundedWidth
    /**
     * Read once, on first access, from the key newInstance writes; it is null when the fragment
     * was made without that argument, so every reader goes through safe calls, orZero or the
     * nullable presenter argument.
     */
    private val transferArgs by lazy {
        arguments?.getParcelable<PaymentResult.PreOrderInfo>("py_progress_extra")
    }

    /**
     * Emits true each time a back press invokes the host activity's handler installed in onResume;
     * the presenter reads it through observeBackPresses.
     */
    private val backPressSubject = PublishSubject.create<Boolean>()
    /**
     * Cast of the host to PayTransferActivity, resolved on first use; it serves both the
     * presenter's interactor and the stored storage-denial flag, and throws ClassCastException if
     * the host is any other activity.
     */
    private val activityComponent by lazy {
        (activity as PayTransferActivity).getActivityComponent()
    }
    /**
     * Stays null until the first render with a non-empty image list, and its non-null value is
     * what stops later renders from building a second adapter and adding the spacing decoration
     * again.
     */
    private var appsAdapter: AppQrAdapter? = null

    /**
     * Shared by both expand and collapse toggles in render, with a 20 ms duration so section
     * changes animate almost at once.
     */
    private val expandTransition = AutoTransition().apply {
        duration = 20
    }

    /**
     * Hands out the subject itself; as a PublishSubject it replays nothing, so a back press
     * emitted before anything subscribes is lost.
     */
    override fun observeBackPresses(): Observable<Boolean> {
        return backPressSubject
    }

    override fun getLayoutResId() = R.layout.fragment_payment_pay_transfer

    /**
     * Only PAY_TRANSFER picks the QR pay title; any other type, or a null anywhere along the
     * argument chain, falls to the bank title.
     */
    override val titleResId: Int get() {
        val type = transferArgs?.preOrderResponse?.infoEx?.payTransferInfo?.type
        return if (type == PayTransferType.PAY_TRANSFER) R.string.text_qr_pay_title else R.string.text_qr_bank_title
    }

    /**
     * Touches activityComponent, so it must run while attached to a PayTransferActivity;
     * transferArgs is passed through even when null, and the payment option is read from the SDK
     * singleton when the presenter is created.
     */
    override fun createPresenter(): PayTransferPresenter {
        return PayTransferPresenter(
            args = transferArgs,
            reducer = PaymentActionReducer(),
            interactor = TransferContext(
                component = activityComponent,
                paymentOption = WellarenPaymentSDK.getInstance().paymentOption
            )
        )
    }


    /**
     * Each emission pairs a may-save flag with a bitmap captured at that moment from layout_frame;
     * throttleFirst lets the first tap of each one-second window through and drops the rest, so a
     * quick double tap yields one capture.
     */
    override fun observeSaveClicks(): Observable<Pair<Boolean, Bitmap>> {
        val saveClick = requireView().findViewById<LinearLayout>(R.id.layout_save).clicks()
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)
        // With M at 23 and P at 28, a device on API 22 or API 30 gets true straight away, while
        // one on API 26 reports the real grant.
        return saveClick.map {
            // Below API 23 and from API 29 on no runtime storage permission is needed
            if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT || Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                // The capture happens in both branches, so even a denied tap carries the current
                // screen image along with its false flag.
                Pair(true, captureLayout(this))
            } else Pair(
                ActivityCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED,
                captureLayout(this)
            )
        }
    }

    /**
     * Dispatches on the action type; an action matching none of the branches is ignored, and state
     * supplies the amounts, QR image and method the branches read.
     */
    override fun handleAction(action: ActionMarker, state: PayTransferViewState) {
        if (action is PaymentAction.ShowGuideline) {
            // Built on the activity context rather than the application context, since a dialog
            // needs a window token.
            GuidelineDialog(
                activityContext()
            ).show()
        } else if (action is PaymentAction.ShareImage) {
            // Runs only once a QR image is in state, though what gets shared is a fresh capture of
            // layout_frame; the bitmap is written through FileManager and the result passed to the
            // navigator, and an IOException is only logged, so nothing is shared.
            state.qrImage?.let {
                try {
                    val bitmap = captureLayout(this)
                    navigator<TransferPresenter>().shareImage(
                        FileManager.saveBitmap(
                            appContext(),
                            bitmap
                        )
                    )
                } catch (e: IOException) {
                    Ln.e(e)
                }
            }
        } else if (action is PaymentAction.RequestStoragePermission) {
            // Request code 6123 must stay equal to the one onRequestPermissionsResult checks, or a
            // grant would never replay the save tap.
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 6123
            )
        } else if (action is PaymentAction.Back) {
            // With a known paid amount the custom re-confirm dialog shows paid against order
            // amount, the order amount reading 0 when absent; without a paid amount the run block
            // shows ConfirmDialogFragment instead.
            state.paidAmount?.let { paidAmount ->
                val orderAmount = state.orderAmount.orZero()
                val alertDialog = AlertDialog.Builder(requireContext())
                // Inflated with no parent because the AlertDialog supplies the container once
                // setView is given the view.
                val view = layoutInflater.inflate(R.layout.dialog_pay_transfer_re_confirm, null)
                alertDialog.setView(view)
                // The message string takes two formatted arguments in this order: the paid amount
                // first, then the order amount.
                view.findViewById<WellarenTextView>(R.id.tv_message).text = getString(
                    R.string.text_qr_pay_message_dialog,
                    CurrencyUtils.format(
                        resources,
                        paidAmount
                    ),
                    CurrencyUtils.format(
                        resources,
                        orderAmount
                    )
                )
                view.findViewById<WellarenTextView>(R.id.tv_paid).setOnClickListener(BackButtonListener(this))
                val dialog = alertDialog.create()
                // Window settings are applied before show: the transparent background is inset by
                // the dimension above so the content sits away from the edges, and the width is
                // set to fill the window.
                dialog.window?.apply {
                    setGravity(Gravity.CENTER)
                    setBackgroundDrawable(
                        InsetDrawable(
                            ColorDrawable(
                                Color.TRANSPARENT
                            ), context.resources.getDimensionPixelOffset(cornerRadiusRes)
                        )
                    )
                    setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                view.findViewById<WellarenTextView>(R.id.tv_cancel).setOnClickListener(DismissClickListener(dialog))
                dialog.show()
            } ?: run {
                // Shown on the child fragment manager with its class name as tag, and given the
                // fragment wrapped in BackPressLambda.
                ConfirmDialogFragment(BackPressLambda(this@PayTransferFragment)).show(
                    childFragmentManager,
                    ConfirmDialogFragment::class.java.name
                )
            }
        } else if (action is PaymentAction.SaveImage) {
            // The media scanner is asked to index the file only when the save succeeded and a path
            // exists, so a failed save never triggers a scan; the toast after it runs in both
            // cases.
            if (action.shouldSave && action.imagePath.isNotEmpty()) {
                MediaScannerConnection.scanFile(
                    requireContext(),
                    arrayOf(action.imagePath),
                    arrayOf("image/jpg"),
                    null
                )
            }

            // Uses the application context so the toast is not tied to this fragment's lifetime;
            // shouldSave alone picks the success or failure text.
            Toast.makeText(
                appContext(),
                if (action.shouldSave) getString(R.string.text_qr_pay_saved_qr_successful) else getString(
                    R.string.text_qr_pay_saved_qr_failure
                ),
                Toast.LENGTH_SHORT
            ).show()
        } else if (action is PaymentAction.ShowOrderInfo) {
            // Order status decides the exit. Every handled branch clears the activity's back-press
            // handler first, so a later back press no longer asks before leaving.
            val orderInfo = action.orderInfoResponse

            // receivedAmount is nullable and drives the overpaid and insufficient choices below;
            // orderAmount comes from the launch arguments, not from state, and is 0 if they are
            // missing.
            val receivedAmount = orderInfo.receivedAmount
            val orderAmount = transferArgs?.originalAmount.orZero()
            // Statuses outside the four handled ones fall to the empty else, so the screen stays
            // open and keeps its back-press handler.
            when (orderInfo.orderStatus) {
                OrderStatus.SUCCESS -> {
                    (activity as? PayTransferActivity)?.onReady = null
                    // The response sent back carries the order id and the launch amount, not the
                    // received amount.
                    val responseObject =
                        ResponseObject(
                            code = OrderStatus.SUCCESS.code,
                            data = ResponseData(
                                orderId = orderInfo.orderId,
                                totalAmount = orderAmount
                            )
                        )
                    // When the method disables the result screen the SDK finishes the activity
                    // with this response; a null method counts as not disabled and leads to the
                    // result screens.
                    if (state.method?.getDisabledPaymentResult() == true) {
                        WellarenPaymentSDK.getInstance().finish(
                            activity,
                            GroupType.SUCCESS,
                            responseObject
                        )
                    } else {
                        when {
                            // Overpaid means more received than ordered, e.g. 120000 against
                            // 100000. Any other amount, or none, gets the paid result.
                            receivedAmount != null && receivedAmount > orderAmount -> {
                                // This branch needs preOrderResponse and method in state;
                                // requireNotNull throws IllegalArgumentException if either is
                                // null.
                                navigator<TransferPresenter>().showTransferResult(
                                    PaymentResult.PaymentExtra.Extra(
                                        groupType = GroupType.SUCCESS,
                                        orderInfo = orderInfo,
                                        response = responseObject,
                                        originalAmount = orderAmount,
                                        preOrderResponse = requireNotNull(state.preOrderResponse),
                                        method = requireNotNull(state.method)
                                    )
                                )
                            }
                            else -> {
                                // For example, 100000 or 90000 received against 100000 both land
                                // here with GroupType.SUCCESS.
                                navigator<TransferPresenter>().showPaymentResult(
                                    Result(
                                        groupType = GroupType.SUCCESS,
                                        totalAmount = orderAmount,
                                        orderInfo = orderInfo,
                                        response = responseObject
                                    )
                                )
                            }
                        }
                    }
                }
                // Both statuses report SUCCESS.code to the caller; the received amount plays no
                // part, and the status alone picks the SuccessExtra or SuccessInsufficient result.
                OrderStatus.SUCCESS_EXTRA, OrderStatus.SUCCESS_INSUFFICIENT -> {
                    (activity as? PayTransferActivity)?.onReady = null
                    val responseObject =
                        ResponseObject(
                            code = OrderStatus.SUCCESS.code,
                            data = ResponseData(
                                orderId = orderInfo.orderId,
                                totalAmount = orderAmount
                            )
                        )
                    if (state.method?.getDisabledPaymentResult() == true) {
                        WellarenPaymentSDK.getInstance().finish(
                            activity,
                            GroupType.SUCCESS,
                            responseObject
                        )
                    } else {
                        // preOrderResponse must be present here or requireNotNull throws; the
                        // method handed on is a fresh PaymentMethod.Unknown in both results,
                        // whatever state holds.
                        val preOrder = requireNotNull(state.preOrderResponse)
                        navigator<TransferPresenter>().showTransferResult(
                            if (orderInfo.orderStatus == OrderStatus.SUCCESS_EXTRA) PaymentResult.PaymentExtra.SuccessExtra(
                                groupType = GroupType.SUCCESS,
                                orderInfo = orderInfo,
                                response = responseObject,
                                originalAmount = orderAmount,
                                preOrderResponse = preOrder,
                                method = PaymentMethod.Unknown()
                            ) else PaymentResult.PaymentExtra.SuccessInsufficient(
                                groupType = GroupType.SUCCESS,
                                orderInfo = orderInfo,
                                response = responseObject,
                                originalAmount = orderAmount,
                                preOrderResponse = preOrder,
                                method = PaymentMethod.Unknown()
                            )
                        )
                    }
                }
                // Failure keeps FAILURE.code in the response and GroupType.FAILURE throughout, for
                // the direct finish and for either result screen.
                OrderStatus.FAILURE -> {
                    (activity as? PayTransferActivity)?.onReady = null
                    val responseObject =
                        ResponseObject(
                            code = OrderStatus.FAILURE.code,
                            data = ResponseData(
                                orderId = orderInfo.orderId,
                                totalAmount = orderAmount
                            )
                        )
                    if (state.method?.getDisabledPaymentResult() == true) {
                        WellarenPaymentSDK.getInstance().finish(
                            activity,
                            GroupType.FAILURE,
                            responseObject
                        )
                    } else {
                        when {
                            // An unknown received amount, or one at or above the order amount,
                            // gives the generic failed result.
                            receivedAmount == null || receivedAmount >= orderAmount -> navigator<TransferPresenter>().showPaymentResult(
                                Result(
                                    GroupType.FAILURE,
                                    orderAmount,
                                    orderInfo,
                                    responseObject
                                )
                            )
                            // Reached only with a known amount under the order amount, e.g. 80000
                            // received against 100000, which shows the insufficient screen;
                            // preOrderResponse and method must both be non-null here.
                            receivedAmount < orderAmount -> {
                                navigator<TransferPresenter>().showTransferResult(
                                    PaymentResult.PaymentExtra.Insufficient(
                                        groupType = GroupType.FAILURE,
                                        orderInfo = orderInfo,
                                        response = responseObject,
                                        originalAmount = orderAmount,
                                        preOrderResponse = requireNotNull(state.preOrderResponse),
                                        method = requireNotNull(state.method)
                                    )
                                )
                            }
                        }
                    }
                }
                // Unknown status ends the SDK flow directly with GroupType.UNKNOWN, without
                // consulting getDisabledPaymentResult and without a result screen.
                OrderStatus.UNKNOWN -> {
                    (activity as? PayTransferActivity)?.onReady = null
                    WellarenPaymentSDK.getInstance().finish(
                        activity,
                        GroupType.UNKNOWN,
                        ResponseObject(
                            code = OrderStatus.UNKNOWN.code,
                            data = ResponseData(
                                orderId = orderInfo.orderId,
                                totalAmount = orderAmount
                            )
                        )
                    )
                }
                else -> {
                }
            }
        } else if (action is PaymentAction.ShowQrCode) {
            // The safe call on view makes this a no-op when the action arrives after the view is
            // gone.
            val qr = view?.findViewById<AppCompatImageView>(R.id.iv_qr_pay)
            qr?.apply {
                this.setImageBitmap(action.qrImage)
            }
        }
    }

    /**
     * Throttled like the save stream; the !! turns a layout without layout_share into a
     * NullPointerException when this method is called.
     */
    override fun observeShareClicks(): Observable<Boolean> {
        return requireView().findViewById<LinearLayout>(R.id.layout_share)?.clicks()
            ?.throttleFirst(1000L, TimeUnit.MILLISECONDS)!!
    }

    /**
     * Same one-second throttle for the guide link, and the same !! failure when tv_transfer_guide
     * is absent.
     */
    override fun observeGuideClicks(): Observable<Boolean> {
        return requireView().findViewById<WellarenTextView>(R.id.tv_transfer_guide)?.clicks()
            ?.throttleFirst(1000L, TimeUnit.MILLISECONDS)!!
    }

    /**
     * Three columns to match the span count given to AppQrAdapter in render; lazy so the pixel
     * size is read only when first needed.
     */
    private val spacingDecoration by lazy {
        GridSpacingDecoration(
            spanCount = 3,
            spacing = resources.getDimensionPixelSize(R.dimen.py_bankItemSpacing),
            isRtl = false,
            includeEdge = false
        )
    }

    /**
     * Label set while a section is collapsed, parsed from HTML once and reused by both toggles and
     * onViewCreated.
     */
    private val shownStateText: Spanned by lazy {
        HtmlCompat.fromHtml(
            getString(R.string.text_qr_pay_title_show),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }
    /**
     * Label set while a section is expanded, the counterpart of shownStateText in every toggle.
     */
    private val hiddenStateText: Spanned by lazy {
        HtmlCompat.fromHtml(
            getString(R.string.text_qr_pay_title_hide),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }

    /**
     * Runs on every state change, so the click listeners below are replaced each time and capture
     * the latest pre-order and state.
     */
    override fun render(state: PayTransferViewState) {
        // Each lookup searches the whole fragment view, and most use safe calls, so a layout
        // missing one of those ids just skips that field.
        with(requireView()) {
            val preOrder = state.preOrderResponse
            findViewById<WellarenTextView>(R.id.tv_accountName)?.text =
                preOrder?.infoEx?.payTransferInfo?.accountOwner

            // The amount string is HTML so its markup survives; a missing cash amount renders as
            // the formatted zero.
            findViewById<WellarenTextView>(R.id.tv_amountMoney)?.text =
                HtmlCompat.fromHtml(
                    getString(
                        R.string.text_qr_pay_amount,
                        CurrencyUtils.format(resources, preOrder?.cashAmount.orZero())
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )

            findViewById<WellarenTextView>(R.id.tv_accountNumber)?.text =
                getString(
                    R.string.text_qr_title_account_number,
                    preOrder?.infoEx?.payTransferInfo?.accountNo
                )


            findViewById<AppCompatImageView>(R.id.iv_transfer_icon)?.apply {
                this.setImageBitmap(state.logo)
            }

            // Joins the label and order id with one space, leaving the label and a trailing space
            // when the id is missing.
            findViewById<WellarenTextView>(R.id.tv_orderCode)?.apply {
                text = String.format(
                    "%s %s",
                    getString(R.string.text_qr_pay_order_no),
                    preOrder?.orderId ?: ""
                )
            }

            // beginDelayedTransition is called before the visibility change so the change animates
            // within layout_transfer; a missing layout_transferInfo falls to the collapse branch,
            // where gone() is skipped.
            findViewById<LinearLayout>(R.id.layout_transfer_title).setOnClickListener {
                val view = findViewById<RelativeLayout>(R.id.layout_transferInfo)
                if (view?.visibility == View.GONE) {
                    TransitionManager.beginDelayedTransition(
                        findViewById(R.id.layout_transfer),
                        expandTransition
                    )
                    view.visible()
                    findViewById<AppCompatImageView>(R.id.iv_expandable)?.run {
                        setImageResource(R.drawable.ic_arrow_expandable_down)
                    }
                    findViewById<WellarenTextView>(R.id.tv_stateDetail)?.run {
                        text = hiddenStateText
                    }
                } else {
                    TransitionManager.beginDelayedTransition(
                        findViewById(R.id.layout_transfer),
                        expandTransition
                    )
                    view?.gone()
                    findViewById<AppCompatImageView>(R.id.iv_expandable)
                        .also { it.setImageResource(R.drawable.ic_arrow_expandable_right) }
                    findViewById<WellarenTextView>(R.id.tv_stateDetail)?.run { text = shownStateText }
                }
            }

            // Same toggle for the order info block; tv_order_info_state forwards its clicks here
            // from onViewCreated, so either view opens or closes it.
            findViewById<WellarenTextView>(R.id.tv_titleInfo)?.setOnClickListener {
                val layoutInfo = findViewById<LinearLayout>(R.id.layout_order_info)
                if (layoutInfo.visibility == View.GONE) {
                    TransitionManager.beginDelayedTransition(
                        findViewById(R.id.layout_transfer),
                        expandTransition
                    )
                    layoutInfo.visible()
                    findViewById<AppCompatImageView>(R.id.iv_arrowInfo)
                        .also { it.setImageResource(R.drawable.ic_arrow_expandable_down) }
                    findViewById<WellarenTextView>(R.id.tv_order_info_state)?.run { text = hiddenStateText }
                } else {
                    TransitionManager.beginDelayedTransition(
                        findViewById(R.id.layout_transfer),
                        expandTransition
                    )
                    layoutInfo.gone()
                    findViewById<AppCompatImageView>(R.id.iv_arrowInfo)
                        .also { it.setImageResource(R.drawable.ic_arrow_expandable_right) }
                    findViewById<WellarenTextView>(R.id.tv_order_info_state)?.run { text = shownStateText }
                }
            }

            // Copies the account number as shown, since isAmount stays false.
            findViewById<AppCompatImageView>(R.id.iv_accountNumberCopy)?.setOnClickListener {
                copyToClipboard(preOrder?.infoEx?.payTransferInfo?.accountNo)
            }

            // layout_money and layout_content reuse the same child ids, so the lookups inside each
            // apply block run on that container and stay apart.
            val moneyLayout = findViewById<View>(R.id.layout_money)
            moneyLayout?.apply {
                findViewById<WellarenTextView>(R.id.tv_title).text =
                    getString(R.string.text_qr_pay_detail_amount)
                findViewById<WellarenTextView>(R.id.tv_content).text =
                    CurrencyUtils.format(resources, preOrder?.cashAmount.orZero())
                // The listener copies with isAmount true, so separators and currency symbols are
                // stripped and a formatted "1,250,000" would reach the clipboard as "1250000".
                findViewById<AppCompatImageView>(R.id.iv_copy)
                    .setOnClickListener(CopyAmountListener(this, this@PayTransferFragment, state))
            }

            val refLayout = findViewById<View>(R.id.layout_content)
            refLayout?.apply {
                findViewById<WellarenTextView>(R.id.tv_title).text = getString(R.string.text_qr_pay_content)
                findViewById<WellarenTextView>(R.id.tv_content)?.apply {
                    // The reference number, or empty text when missing, is drawn in the tooltip
                    // color, and the copy icon below copies the same value.
                    this.text = preOrder?.payTransferRefNo ?: ""
                    this.setTextColor(ContextCompat.getColor(requireContext(), R.color.py_color_tooltip))
                }
                findViewById<AppCompatImageView>(R.id.iv_copy)
                    .setOnClickListener { copyToClipboard(preOrder?.payTransferRefNo ?: "") }
            }
            findViewById<ConstraintLayout>(R.id.layout_tooltip)?.visible()
            findViewById<WellarenTextView>(R.id.tooltip)?.text =
                getString(R.string.text_qr_pay_note)


            // The adapter is built only once: later renders with a changed image list leave the
            // first list in place, and the decoration is added only alongside it.
            if (state.images.isNotEmpty() && appsAdapter == null) {
                appsAdapter = AppQrAdapter(3, state.images.toMutableList(), false)
                findViewById<RecyclerView>(R.id.rv_transfer_apps)?.apply {
                    addItemDecoration(spacingDecoration)
                    adapter = appsAdapter
                }
            }

        }
    }

    /**
     * Shared with CopyAmountListener; with isAmount every non-digit character is removed before
     * copying, and the confirmation toast appears whatever the text is.
     */
    fun copyToClipboard(text: CharSequence?, isAmount: Boolean = false) {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Amounts are copied as digits only, without currency formatting
        val clip = ClipData.newPlainText(
            "copy",
            if (isAmount) text?.filter { d -> d.isDigit() } else text
        )
        // Replaces whatever was on the clipboard with a plain-text clip labelled "copy".
        clipboard.setPrimaryClip(clip)
        Toast.makeText(requireContext(), getString(R.string.text_qr_pay_copy_clipboard), Toast.LENGTH_SHORT).show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are left to the superclass call above.
        if (requestCode == 6123 && grantResults.isNotEmpty()) {
            // Only the first permission in the result is checked; an interrupted request brings
            // none and is ignored. On grant, the save tap is replayed after layout so the normal
            // save path runs with permission.
            if (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requireView().post {
                    view?.findViewById<LinearLayout>(R.id.layout_save)?.performClick()
                }
            } else {
                // The denial branches combine the rationale flag with a stored denied flag: no
                // rationale and no flag yet records a permanent denial and shows the failure
                // toast; once the flag is set, every later denial opens the Settings dialog; a
                // denial that still allows a rationale only shows the toast.
                val shouldShowRequestPermissionRationale =
                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                val saveFailed =
                    SaveFailureAction(this@PayTransferFragment)
                // Traced: a plain denial gives rationale true, so only the toast; a denial with
                // do-not-ask-again gives rationale false, sets the flag and toasts; the next
                // denial result then opens the dialog.
                if (!shouldShowRequestPermissionRationale && !activityComponent.paymentPreferences.isWriteStoragePermissionDeniedPermanently) {
                    activityComponent.paymentPreferences.isWriteStoragePermissionDeniedPermanently = true
                    saveFailed.showSaveFailedToast()
                } else if (activityComponent.paymentPreferences.isWriteStoragePermissionDeniedPermanently) {
                    // The positive button opens this app's details page in system Settings, where
                    // the permission can be granted by hand; the negative button shows the same
                    // failure toast through PermissionDenyListener.
                    WellarenAlertDialog.Builder(requireContext())
                        .setConfirmMode(true)
                        .setTitle(requireContext().getString(R.string.text_payment_sdk_title))
                        .setMessage(requireContext().getString(R.string.permission_write_ext_storage_explanation))
                        .setNegativeButtonTitle(requireContext().getString(R.string.py_text_close))
                        .setPositiveButtonTitle(getString(R.string.text_settings))
                        .setPositiveButtonListener { dialog ->
                            startActivity(Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                // A package-scheme URI naming this app, the form
                                // ACTION_APPLICATION_DETAILS_SETTINGS expects; the dialog argument
                                // of the listener is unused.
                                data = Uri.fromParts("package", getContext()?.packageName, null)
                            })
                        }
                        .setNegativeButtonListener(PermissionDenyListener(saveFailed))
                        .create()
                        .show()
                } else {
                    saveFailed.showSaveFailedToast()
                }
            }
        }
    }

    /**
     * The back-press handler is installed on every resume, since the host clears it on pause, so
     * the activity hands each back press to this fragment.
     */
    override fun onResume() {
        super.onResume()
        (activity as PayTransferActivity).onReady = {
            backPressSubject.onNext(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Gives tv_stateDetail the expanded label and tv_order_info_state the collapsed one; the
        // toggles in render overwrite them after each click.
        requireView().findViewById<WellarenTextView>(R.id.tv_stateDetail).text = hiddenStateText
        requireView().findViewById<WellarenTextView>(R.id.tv_order_info_state).text = shownStateText
        requireView().findViewById<WellarenTextView>(R.id.tv_order_info_state).setOnClickListener {
            requireView().findViewById<WellarenTextView>(R.id.tv_titleInfo).performClick()
        }
        val spannableStringBuilder = SpannableStringBuilder(
            getString(R.string.text_qr_pay_transfer_notice)
        )
        val colorText =
            SpannableString(getString(R.string.text_qr_pay_transfer_bank_check_out_notice))
        val color = ContextCompat.getColor(requireContext(), R.color.py_color_tooltip)
        // Both spans cover the whole highlighted phrase, and SPAN_EXCLUSIVE_EXCLUSIVE keeps them
        // from spreading to text inserted at either end.
        colorText.setSpan(ForegroundColorSpan(color), 0, colorText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        colorText.setSpan(StyleSpan(Typeface.BOLD), 0, colorText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The notice reads as the plain text, a space, then the colored bold phrase.
        spannableStringBuilder.append(" ").append(colorText)
        // The SPANNABLE buffer type keeps the color and bold spans on the shown text.
        requireView().findViewById<WellarenTextView>(R.id.tv_inline_message).setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)

    }

    /** The host activity, as the context of dialogs this screen opens. */
    private fun activityContext(): Context = requireActivity()

    /** The application context, for toasts and files that may outlive this screen. */
    fun appContext(): Context = requireContext().applicationContext

    companion object {
        /**
         * Stores the pre-order info under the same key transferArgs reads.
         */
        fun newInstance(progress: PaymentResult.PreOrderInfo) = PayTransferFragment().apply {
            arguments = Bundle().apply { putParcelable("py_progress_extra", progress) }
        }

        /**
         * Draws layout_frame at its current size into an ARGB_8888 bitmap, four bytes a pixel, so
         * a 1080 by 1920 frame takes about 8.3 MB; before layout the width or height is 0 and
         * createBitmap throws IllegalArgumentException.
         */
        private fun captureLayout(fragment: PayTransferFragment): Bitmap {
            val width = fragment.requireView().findViewById<ConstraintLayout>(R.id.layout_frame).width
            val height = fragment.requireView().findViewById<ConstraintLayout>(R.id.layout_frame).height
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The canvas writes into the bitmap, so drawing the view onto it is the capture.
            val canvas = Canvas(bitmap)
            fragment.requireView().findViewById<ConstraintLayout>(R.id.layout_frame).draw(canvas)
            return bitmap
        }
    }
}
