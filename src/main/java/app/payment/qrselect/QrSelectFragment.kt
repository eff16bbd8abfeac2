/*
 * Shows one QR page per supported QR of the pre-order in a ViewPager and keeps a provider toolbar
 * and a page indicator in step with it. The selected index lives in selectionSubject, which starts
 * at 0. Page swipes, toolbar taps (which move the pager) and the restore in onViewCreated all go
 * through select or showSelection, and both qrSelections and providerSelections are read from that
 * one subject. render fills the app grid from the state's logos for the selected index; for an
 * OrderInfoState with a final status while resumed, it calls finishPayment, and isFinished makes
 * that happen only once. Close and back actions finish the payment as cancelled and push -1 into
 * the subject.
 */
package app.payment.qrselect

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.core.mvi.ActionListener
import app.core.mvi.ActionMarker
import app.core.mvi.BaseFragment
import app.navigation.PaymentNavigator
import app.payment.flow.InputPaymentInfo as PaymentInfo
import app.payment.flow.Result
import app.payment.qrselect.widget.AppQrAdapter
import app.payment.qrselect.widget.IndicatorAdapter
import app.payment.qrselect.widget.ProviderToolbarAdapter
import app.payment.qrselect.widget.QrPagerAdapter
import app.payment.qrselect.widget.SnapHelper
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import ui.qrcode.state.QrSelectAction
import ui.qrcode.state.QrSelectReducer
import ui.qrcode.state.QrSelectState
import vn.wellaren.core.ext.clicks
import vn.wellaren.model.GroupType
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.GetOrderInfoResponse
import vn.wellaren.paymentsdk.data.model.OrderStatus
import vn.wellaren.paymentsdk.data.model.ResponseData
import vn.wellaren.paymentsdk.data.model.ResponseObject
import vn.wellaren.paymentsdk.data.model.SupportedQR

/**
 * QR code payment: shows the QR of each provider of the pre-order, the apps that can pay it, and
 * polls the order for the chosen provider until it is no longer processing, then shows the result.
 * Argument "py_payment_process_payment_info" holds the pre-order and method.
 */
class QrSelectFragment : BaseFragment<QrSelectView, QrSelectPresenter>(), QrSelectView,
    ActionListener<QrSelectState> {

    /**
     * The value is read lazily so the arguments are in place by first use; if the argument is
     * missing, requireNotNull throws at that first read.
     */
    private val paymentInfo: PaymentInfo by lazy {
        requireNotNull(arguments?.getParcelable<PaymentInfo>("py_payment_process_payment_info"))
    }

    /**
     * A null list becomes empty, which gives no pages, no providers and no initial selection.
     */
    private val supportedQRs: List<SupportedQR> by lazy {
        paymentInfo.preOrderResponse.supportedQRs.orEmpty()
    }

    /**
     * The index of the QR shown; the first one is chosen when the screen opens. -1 stops polling.
     */
    private val selectionSubject: BehaviorSubject<Int> by lazy {
        // With no QRs the subject has no value, so qrSelections emits nothing and onViewCreated
        // restores nothing.
        if (supportedQRs.isEmpty()) BehaviorSubject.create() else BehaviorSubject.createDefault(0)
    }

    /**
     * This subject is fed only by the host's onReady callback set in onResume.
     */
    private val backSubject = PublishSubject.create<Boolean>()

    /**
     * The snap helper scrolls the provider toolbar so the selected provider is in view.
     */
    private val snapHelper = SnapHelper()

    /**
     * These adapters are nulled in onDestroyView, so the safe calls in showSelection skip them
     * while there is no view.
     */
    private var providerAdapter: ProviderToolbarAdapter? = null

    private var indicatorAdapter: IndicatorAdapter? = null

    /**
     * Set once the order's outcome has been passed on, so a later state does not repeat it.
     */
    private var isFinished = false

    override fun getLayoutResId(): Int = R.layout.fragment_qr_select

    override val titleResId: Int = R.string.text_method_qr_code

    /**
     * The transaction type is passed on its own as well as inside the payment option it is read
     * from.
     */
    override fun createPresenter(): QrSelectPresenter {
        val coreComponent = WellarenPaymentSDK.getCoreComponent()
        val paymentOption = WellarenPaymentSDK.getInstance().paymentOption
        return QrSelectPresenter(
            QrSelectReducer(),
            QrSelectDeps(
                coreComponent.paymentRepository,
                paymentOption.transactionType,
                coreComponent.imageService,
                paymentOption
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val pager = view.findViewById<ViewPager>(R.id.vp_qr_code)
        // Pages are added in supportedQRs order, so a page index is also the toolbar index, the
        // indicator index and the subject's value.
        pager.adapter = QrPagerAdapter(childFragmentManager).apply {
            supportedQRs.forEach { qr ->
                fragments.add(QrCodeFragment().apply {
                    arguments = Bundle().apply { putParcelable("py_payment_process_item_qr_code", qr) }
                })
            }
        }
        // The select method ignores the position already selected, so moving the pager to the
        // current item emits nothing.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                select(position)
            }
        })

        // A toolbar tap only moves the pager; onPageSelected then does the selection. NO_POSITION
        // taps are dropped.
        providerAdapter = ProviderToolbarAdapter(supportedQRs.map { it.providerName.orEmpty() }) { position ->
            if (position != RecyclerView.NO_POSITION) pager.currentItem = position
        }
        view.findViewById<RecyclerView>(R.id.rv_provider).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = providerAdapter
            snapHelper.attachToRecyclerView(this)
        }

        indicatorAdapter = IndicatorAdapter(supportedQRs.size)
        view.findViewById<RecyclerView>(R.id.rv_indicator).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = indicatorAdapter
        }

        // The grid has three columns; its adapter is set in render once logos arrive.
        view.findViewById<RecyclerView>(R.id.rv_apps).layoutManager = GridLayoutManager(context, 3)

        view.findViewById<View>(R.id.tv_qr_guide).setOnClickListener {
            QrGuidelineDialog(requireContext()).show()
        }

        // This restores the selection when the view is recreated. On first open current is 0 and
        // the pager is already at 0; after close or back the value is -1 and nothing is restored.
        val current = selectionSubject.value ?: -1
        if (current >= 0) {
            pager.currentItem = current
            showSelection(current)
        }
    }

    /**
     * The callback is set again on every resume because it is cleared on pause.
     */
    override fun onResume() {
        super.onResume()
        // A back press while the host is processing comes here; DialogHelper clears it on pause.
        hostActivity.onReady = {
            backSubject.onNext(true)
        }
    }

    override fun onDestroyView() {
        providerAdapter = null
        indicatorAdapter = null
        super.onDestroyView()
    }

    /**
     * The Int is compared with the subject's nullable value, so the same index is never emitted
     * twice in a row.
     */
    private fun select(position: Int) {
        if (position == selectionSubject.value) return
        showSelection(position)
        selectionSubject.onNext(position)
    }

    /**
     * notifyDataSetChanged redraws every item so the previous highlight is cleared too.
     */
    private fun showSelection(position: Int) {
        providerAdapter?.apply {
            selectedIndex = position
            notifyDataSetChanged()
        }
        snapHelper.snapToPosition(position, true)
        indicatorAdapter?.apply {
            selectedIndex = position
            notifyDataSetChanged()
        }
    }

    // MARK: QrSelectView

    override fun backClicks(): Observable<Boolean> = backSubject.hide()

    /**
     * The debounce emits a click only after 150 ms with no further click, so a burst of taps gives
     * one close. requireView throws if there is no view.
     */
    override fun closeClicks(): Observable<Boolean> =
        requireView().findViewById<View>(R.id.btn_close).clicks().debounce(150, TimeUnit.MILLISECONDS)

    /**
     * This emits the argument once and completes.
     */
    override fun observePaymentInfo(): Observable<PaymentInfo> = Observable.just(paymentInfo)

    /**
     * The filter drops the -1 pushed on close or back and any index out of range. With three QRs,
     * 2 becomes (2, supportedQRs[2]).
     */
    override fun qrSelections(): Observable<Pair<Int, SupportedQR>> =
        selectionSubject.filter { it in supportedQRs.indices }.map { it to supportedQRs[it] }

    /**
     * Unlike qrSelections, this stream passes every value, -1 included.
     */
    override fun providerSelections(): Observable<Int> = selectionSubject.hide()

    override fun render(state: QrSelectState) {
        // With -1 or no value there is no QR, so apps is empty and the lookup below finds no logos
        // for -1.
        val position = selectionSubject.value ?: -1
        val apps = supportedQRs.getOrNull(position)?.supportedApps.orEmpty()
        // Logos not loaded yet keep the grid as it is.
        state.sparseArray[position]?.let { logos ->
            val items = logos.mapNotNull { (index, bitmap) -> index?.let { apps.getOrNull(it) }?.to(bitmap) }
            // Each logo entry pairs an index into the selected QR's supportedApps with a bitmap;
            // entries with a null or out-of-range index were dropped above. A new adapter replaces
            // the old one on each render.
            view?.findViewById<RecyclerView>(R.id.rv_apps)?.adapter = AppQrAdapter(3, items, false)
        }

        // A state that comes while the screen is not resumed is skipped; polling starts again on
        // resume and brings it back.
        val orderInfo = (state as? QrSelectState.OrderInfoState)?.orderInfoResponse
        // isResumed keeps the result from being shown while the fragment is paused; isFinished
        // keeps it from being passed on twice.
        if (orderInfo != null && isResumed && !isFinished) {
            finishPayment(orderInfo)
        }
    }

    /**
     * isFinished is set first so a later OrderInfoState does not also finish, and -1 goes to the
     * subject before finish is called.
     */
    override fun handleAction(action: ActionMarker, state: QrSelectState) {
        when (action) {
            // Close and back both end the payment as cancelled.
            is QrSelectAction.CloseAction, is QrSelectAction.BackAction -> {
                isFinished = true
                selectionSubject.onNext(-1)
                WellarenPaymentSDK.getInstance().finish(activity, GroupType.CANCEL, ResponseObject(-1, null, ""))
            }
        }
    }

    /**
     * Result codes: 0 for success, -1 for failure; an unknown status finishes with 1. A status
     * still processing changes nothing.
     */
    private fun finishPayment(orderInfo: GetOrderInfoResponse) {
        // SUCCESS_EXTRA and SUCCESS_INSUFFICIENT count as SUCCESS. Any other status returns before
        // isFinished is set, so later states are still handled.
        val resultCode = when (orderInfo.orderStatus) {
            OrderStatus.SUCCESS, OrderStatus.SUCCESS_EXTRA, OrderStatus.SUCCESS_INSUFFICIENT -> GroupType.SUCCESS
            OrderStatus.FAILURE -> GroupType.FAILURE
            OrderStatus.UNKNOWN -> GroupType.UNKNOWN
            else -> return
        }
        isFinished = true
        val preOrder = paymentInfo.preOrderResponse
        val cashAmount = preOrder.cashAmount
        val data = ResponseData.create(
            orderId = preOrder.orderId,
            paymentCode = preOrder.paymentCode,
            totalAmount = cashAmount,
            paymentExpired = preOrder.paymentExpired
        )
        // The response carries the order status's own code, not the group type chosen above.
        val responseObject = ResponseObject(orderInfo.orderStatus?.code ?: -1, data, null)

        // UNKNOWN, or a method whose result screen is disabled, finishes the SDK at once.
        // Otherwise the result screen is shown with the pre-order's cash amount.
        if (resultCode == GroupType.UNKNOWN || paymentInfo.method.getDisabledPaymentResult()) {
            WellarenPaymentSDK.getInstance().finish(activity, resultCode, responseObject)
        } else {
            navigator<PaymentNavigator>().showPaymentResult(Result(resultCode, cashAmount, orderInfo, responseObject), false)
        }
    }
}
