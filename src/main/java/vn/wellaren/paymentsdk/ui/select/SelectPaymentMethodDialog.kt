/*
 * Acts as the view of an MVI pair: PaymentMethodPresenter reads the order and methods through
 * paymentMethods, listens to the click, cancel and dismiss streams exposed here, and answers
 * through render for states and handleAction for one-off actions. The private subjects are the
 * bridge from UI events to those streams. A PaymentMethodShowing state builds the rows, an
 * ItemSelected state turns the picked item into a SelectPaymentMethodResponse, and a Dismiss or
 * Cancel action reports a cancel; both paths take listener out before calling it, so whichever
 * runs first is the only one the caller hears.
 */
package vn.wellaren.paymentsdk.ui.select

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.mvi.ActionListener
import app.core.mvi.ActionMarker
import app.core.mvi.BaseMvpBottomSheet
import app.payment.ui.method.DelegatingCoreComponent
import app.payment.ui.method.PaymentMethodAdapter
import app.payment.ui.method.PaymentMethodPresenter
import app.payment.ui.method.PaymentMethodView
import app.payment.ui.method.PeekHeightUpdater
import app.payment.ui.method.SelectionNotifier
import app.payment.ui.method.ItemLogoUpdater
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import payment.selection.state.PaymentAction
import payment.selection.state.PaymentState
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.core.widget.WellarenAlertDialog
import vn.wellaren.model.Order
import vn.wellaren.model.WellarenException
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.exception.InvalidMaxAmountInstallment
import vn.wellaren.paymentsdk.data.exception.InvalidMinAmountInstallment
import vn.wellaren.paymentsdk.data.model.AppWrapper
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.ResponseObject
import vn.wellaren.paymentsdk.data.model.SelectPaymentMethodItem
import vn.wellaren.paymentsdk.data.model.SelectPaymentMethodResponse
import vn.wellaren.paymentsdk.data.model.TokenWrapper

/**
 * Bottom sheet that lets the merchant's customer pick a payment method, and within it a bank, a
 * saved token or a partner app. The order and the methods come in the arguments put by
 * WellarenPaymentSDK.processWithSelectMethod. The choice, or the cancel, goes to [listener] once,
 * and the sheet then closes.
 */
class SelectPaymentMethodDialog : BaseMvpBottomSheet<PaymentMethodView, PaymentMethodPresenter>(),
    PaymentMethodView, ActionListener<PaymentState> {

    /**
     * Success carries the chosen method with at most one of bank, token wrapper or app wrapper
     * filled in; cancel gets ResponseObject(-1, null, "").
     */
    interface OnWellarenPaymentSelectedListener {
        fun onSelectMethodSuccess(response: SelectPaymentMethodResponse)
        fun onSelectMethodCancel(response: ResponseObject)
    }

    /**
     * Told once, of the choice or of the cancel; it is cleared after that.
     */
    var listener: OnWellarenPaymentSelectedListener? = null

    /**
     * Wraps the SDK's core component; being lazy, it is built on first access rather than when the
     * fragment is constructed.
     */
    val coreComponent: DelegatingCoreComponent by lazy {
        DelegatingCoreComponent(WellarenPaymentSDK.getCoreComponent())
    }

    /**
     * Views looked up by findViewById, by id. Cleared when the view is destroyed.
     */
    var viewCache: HashMap<Int, View>? = HashMap()

    /**
     * A confirmed token removal, as position of the method and the token item.
     */
    val tokenLongClickSubject: Subject<Pair<Int, SelectPaymentMethodItem>> = PublishSubject.create()

    /**
     * PublishSubjects replay nothing, so an event fired before the presenter subscribes is lost;
     * each stream emits true or a (method index, item) pair.
     */
    private val itemSelectedSubject = PublishSubject.create<Pair<Int, SelectPaymentMethodItem>>()
    private val itemDeselectedSubject = PublishSubject.create<Pair<Int, SelectPaymentMethodItem>>()
    private val closeSubject = PublishSubject.create<Boolean>()
    private val cancelSubject = PublishSubject.create<Boolean>()
    private val dismissSubject = PublishSubject.create<Boolean>()

    /**
     * Kept so render can tell by identity whether the method list changed; both are dropped with
     * the view.
     */
    private var methodAdapter: PaymentMethodAdapter? = null
    private var shownMethods: List<PaymentMethod>? = null

    /**
     * The behavior of the dialog's own sheet.
     */
    val behavior: BottomSheetBehavior<*>
        get() = (requireDialog() as BottomSheetDialog).behavior

    /**
     * The first lookup of an id searches the view and remembers the result, later ones return the
     * remembered view, and a new map is started if viewCache was set to null. The cast to T is
     * unchecked, so asking for the wrong type fails where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(id: Int): T {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return (cache[id] ?: requireView().findViewById<View>(id).also { cache[id] = it }) as T
    }

    /**
     * GONE rather than INVISIBLE, so a hidden view also gives up its space; a null view is
     * ignored.
     */
    fun setViewVisibility(view: View?, visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViewById<RecyclerView>(R.id.rv_payment_methods).layoutManager = LinearLayoutManager(context)
        findViewById<TextView>(R.id.btn_close).apply {
            text = wrappedContext.getString(R.string.py_text_close)
            setOnClickListener { closeSubject.onNext(true) }
        }
        // Posting waits for the first layout so view.height is measured, and isAdded covers a
        // sheet closed before the runnable runs. With a peek height of 600 px, content 900 px tall
        // is cut to it; content 500 px tall is left alone.
        view.post {
            // When the content is taller than the collapsed sheet, it is cut to the peek height so
            // the footer stays in view. An automatic peek height (-1) leaves the sheet as laid out.
            if (isAdded && behavior.peekHeight in 1 until view.height) PeekHeightUpdater(this).run()
        }
    }

    /**
     * A cancel is followed by a dismiss, so both subjects can fire for one close; the second trip
     * through cancelSelection finds listener null and reports nothing.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelSubject.onNext(true)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissSubject.onNext(true)
    }

    /**
     * Clearing shownMethods makes the next PaymentMethodShowing state build a new adapter for the
     * new view.
     */
    override fun onDestroyView() {
        methodAdapter = null
        shownMethods = null
        super.onDestroyView()
    }

    /**
     * Emits one pair and completes; without an order nothing is emitted, while missing methods
     * give an empty list.
     */
    override fun paymentMethods(): Observable<Pair<List<PaymentMethod>, Order>> {
        val methods = arguments?.getParcelableArrayList<PaymentMethod>(ARG_METHODS).orEmpty()
        val order = arguments?.getParcelable<Order>(ARG_ORDER) ?: return Observable.empty()
        return Observable.just(methods to order)
    }

    /**
     * hide() hands the subjects out as plain Observables, so the presenter can only listen, not
     * emit.
     */
    override fun itemSelections(): Observable<Pair<Int, SelectPaymentMethodItem>> = itemSelectedSubject.hide()

    override fun dismissClicks(): Observable<Boolean> = dismissSubject.hide()

    override fun cancelClicks(): Observable<Boolean> = cancelSubject.hide()

    override fun itemDeselections(): Observable<Pair<Int, SelectPaymentMethodItem>> = itemDeselectedSubject.hide()

    override fun tokenRemoveRequests(): Observable<Pair<Int, SelectPaymentMethodItem>> = tokenLongClickSubject.hide()

    override fun closeClicks(): Observable<Boolean> = closeSubject.hide()

    override fun render(state: PaymentState) {
        if (view == null) return
        when (state) {
            is PaymentState.PaymentMethodShowing -> {
                // The rows are rebuilt only when the method list itself changed, e.g. after a
                // token removal.
                if (shownMethods !== state.paymentMethods) {
                    shownMethods = state.paymentMethods
                    methodAdapter = PaymentMethodAdapter(
                        state.paymentMethods,
                        onSelected = { itemSelectedSubject.onNext(it) },
                        onLongClicked = { confirmTokenRemoval(it) },
                        onError = { showError(it) }
                    )
                    findViewById<RecyclerView>(R.id.rv_payment_methods).adapter = methodAdapter
                }
            }

            is PaymentState.ItemSelected -> {
                // An index outside the list ends render here: the sheet stays open and the
                // listener is not told.
                val method = state.paymentMethods.getOrNull(state.methodIndex) ?: return
                // Null token fields become empty strings and the logo URL passes through as it is;
                // Empty gives a response holding the method alone.
                val response = when (val item = state.item) {
                    is SelectPaymentMethodItem.ItemBank -> SelectPaymentMethodResponse(method, bank = item.bank)
                    is SelectPaymentMethodItem.ItemToken -> SelectPaymentMethodResponse(
                        method,
                        tokenWrapper = TokenWrapper(
                            item.token.bankCode.orEmpty(),
                            item.token.bankNumber.orEmpty(),
                            item.token.paymentTokenId.orEmpty(),
                            item.token.logoUrl
                        )
                    )
                    is SelectPaymentMethodItem.ItemApp -> SelectPaymentMethodResponse(
                        method,
                        appWrapper = AppWrapper(item.app.appCode, item.app.appName, item.app.logo)
                    )
                    SelectPaymentMethodItem.Empty -> SelectPaymentMethodResponse(method)
                }
                // listener is cleared before dismiss() because dismissing fires onDismiss, which
                // may come back as a Dismiss action and reach cancelSelection; with listener
                // already null that path reports nothing, so the caller hears only the success.
                val selectedListener = listener
                listener = null
                dismiss()
                selectedListener?.onSelectMethodSuccess(response)
            }
        }
    }

    /**
     * ImageLoaded is posted to the view's queue so ItemLogoUpdater runs on the main thread after
     * pending layout; with no view it is dropped.
     */
    override fun handleAction(action: ActionMarker, state: PaymentState) {
        when (action) {
            is PaymentAction.ImageLoaded -> view?.let { it.post(ItemLogoUpdater(it, this, action)) }
            PaymentAction.Dismiss, PaymentAction.Cancel -> cancelSelection()
        }
    }

    /**
     * Also reached when the sheet is already closing, so dismiss() runs only while the fragment is
     * still added.
     */
    private fun cancelSelection() {
        val cancelListener = listener
        listener = null
        if (isAdded) dismiss()
        cancelListener?.onSelectMethodCancel(ResponseObject(-1, null, ""))
    }

    /**
     * The pair reaches SelectionNotifier only through the positive button; this method emits
     * nothing to tokenLongClickSubject itself.
     */
    private fun confirmTokenRemoval(pair: Pair<Int, SelectPaymentMethodItem>) {
        WellarenAlertDialog.Builder(requireActivity())
            .setTitle(R.string.text_payment_sdk_title)
            .setMessage(R.string.text_token_confirm_remove)
            .setConfirmMode(true)
            .setPositiveButtonTitle(R.string.py_text_ok)
            .setPositiveButtonListener(SelectionNotifier(this, pair))
            .setNegativeButtonTitle(R.string.py_text_close)
            .create()
            .show()
    }

    /**
     * Installment limit errors name the bank and its limit when the bank is known.
     */
    private fun showError(error: WellarenException) {
        val context = wrappedContext
        // Only limit errors that name a bank get the bank-specific text with the amount formatted
        // by CurrencyUtils; any other error, or a limit error without a bank name, uses the
        // message WellarenException gives for it.
        val message = when {
            error is InvalidMinAmountInstallment && error.bankName.isNotEmpty() -> context.getString(
                R.string.text_installment_specific_bank_min_amount,
                error.bankName,
                CurrencyUtils.format(context.resources, error.minAmount)
            )
            error is InvalidMaxAmountInstallment && error.bankName.isNotEmpty() -> context.getString(
                R.string.text_installment_specific_bank_max_amount,
                error.bankName,
                CurrencyUtils.format(context.resources, error.maxAmount)
            )
            else -> with(WellarenException) { error.getMessage(context) }
        }
        WellarenAlertDialog.Builder(requireActivity())
            .setTitle(R.string.text_payment_sdk_title)
            .setMessage(message)
            .setSingleButtonTitle(R.string.py_text_close)
            .create()
            .show()
    }

    /**
     * Argument keys; whatever starts this sheet must put the order and the method list under them.
     */
    companion object {
        const val ARG_ORDER = "py_payment_select_method_order"
        const val ARG_METHODS = "py_payment_select_method_methods"
    }
}
