/*
 * Shows the checkout's list of payment methods and turns taps on methods, banks, saved tokens and
 * apps into Rx streams that the presenter subscribes to. Each render(state) looks at the selected
 * method and whether a pre-order response exists. It then does one of four things: send a
 * pre-order request, ask for images, bind the loaded items into the selected row, or signal
 * navigation through a subject. handleAction deals with one-off actions: dialogs, pre-orders for a
 * chosen bank or token, and the navigator calls for the Navigate actions. The methodAdapter and
 * the ignoreNextUpdate flag are shared between render, handleAction and the row-binding helpers.
 */
package app.checkout.payment

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import payment.method.state.CheckoutAction
import payment.method.state.CheckoutReducer
import payment.method.state.PaymentMethodViewState as CheckoutState
import app.core.mvi.ActionListener
import app.core.mvi.ActionMarker
import app.core.mvi.BaseFragment
import app.core.mvi.Presenter
import app.navigation.NavigationOption
import app.navigation.PaymentNavigator
import app.payment.flow.CustomerInfo
import app.payment.flow.InputPaymentInfo as PaymentInfo
import app.payment.flow.SelectPaymentMethod as PaymentOptionWrapper
import app.payment.method.holder.PaymentMethodAdapter
import app.payment.method.holder.PaymentMethodViewHolder
import app.payment.method.holder.PaymentMethodViewHolder.MethodClickListener
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import kotlinx.android.synthetic.main.fragment_payment_method.*
import vn.wellaren.core.service.ProgressService
import vn.wellaren.core.util.CurrencyUtils
import vn.wellaren.core.widget.WellarenAlertDialog
import vn.wellaren.model.GroupType
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.exception.EmptyAppListException
import vn.wellaren.paymentsdk.data.exception.EmptyBankListException
import vn.wellaren.paymentsdk.data.exception.EmptyQRListException
import vn.wellaren.paymentsdk.data.exception.InvalidMaxAmountInstallment
import vn.wellaren.paymentsdk.data.exception.InvalidMinAmountInstallment
import vn.wellaren.paymentsdk.data.exception.InvalidPeriodInstallment
import vn.wellaren.paymentsdk.data.model.Bank
import vn.wellaren.paymentsdk.data.model.CardInfo
import vn.wellaren.paymentsdk.data.model.CreatePreOrderRequest
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.PaymentToken
import vn.wellaren.paymentsdk.data.model.ResponseObject
import vn.wellaren.paymentsdk.data.model.SupportedApp
import vn.wellaren.paymentsdk.data.model.TokenizationInfo

/**
 * Acts as the MVI view for CheckoutPresenter, as the click listener for the adapter's rows, and as
 * the receiver of one-off actions paired with the state current when each action arrives.
 */
class PaymentMethodFragment : BaseFragment<CheckoutView, CheckoutPresenter>(), CheckoutView,
  MethodClickListener, ActionListener<CheckoutState> {

  /**
   * Carries the adapter position of the tapped method, not the method itself. The 150 ms debounce
   * in onMethodIdSelected lets only the last of several quick taps through.
   */
  private val methodSelectedSubject = PublishSubject.create<Int>()
  private val bankSelectedSubject = PublishSubject.create<Pair<PaymentMethod, Bank>>()
  private val getBanksSubject = PublishSubject.create<PaymentMethod>()
  /**
   * Carries the banks, tokens or supported apps of the selected method when state.imageArray has
   * no entry for that method's type. It is exposed as onPaymentMethodsOrdered.
   */
  private val loadImageBitmapSubject = PublishSubject.create<List<Any>>()
  /**
   * Fed from render, from the BankMethodState action and from sendTokenPreOrder. Only
   * sendTokenPreOrder puts a token into the wrapper.
   */
  private val createPreOrderSubject = PublishSubject.create<PreOrderRequestWrapper>()
  private val getAppLinkSubject = PublishSubject.create<Pair<PackageManager, SupportedApp>>()
  private val tokenSelectedSubject = PublishSubject.create<Pair<PaymentMethod, PaymentToken>>()
  private val tokenDeleteSubject = PublishSubject.create<PaymentToken>()
  /**
   * The navigate subjects always emit true, and only from render once state.createPreOrderResponse
   * is set.
   */
  private val navigateToWebSubject = PublishSubject.create<Boolean>()
  private val navigateToCustomerInfoSubject = PublishSubject.create<Boolean>()
  private val navigateToCustomerInputSubject = PublishSubject.create<Boolean>()
  private val navigateToQRCodeSubject = PublishSubject.create<Boolean>()
  private val navigateToPayTransferSubject = PublishSubject.create<Boolean>()
  private val navigateToPayAtStoreSubject = PublishSubject.create<Boolean>()

  /**
   * Built lazily by the first render that has a non-empty method list and dropped in
   * onDestroyView. Its viewHolder property tracks the row currently treated as expanded.
   */
  var methodAdapter: PaymentMethodAdapter? = null
  /**
   * Set by handleAction for a bank selection and for the app dialogs, and read by bindItemsSafely,
   * which skips exactly one bind and then clears the flag.
   */
  var ignoreNextUpdate = false

  override fun onMethodIdSelected(): Observable<Int> =
    methodSelectedSubject
        .debounce(150, TimeUnit.MILLISECONDS)
        .hide()

  override fun onBankSelected(): Observable<Pair<PaymentMethod, Bank>> =
    bankSelectedSubject
        .hide()
        .debounce(150, TimeUnit.MILLISECONDS)

  /**
   * render only emits into getBanksSubject when the method's banks are empty, so this filter drops
   * nothing that render sends.
   */
  override fun onPaymentMethodSelected(): Observable<PaymentMethod> =
    getBanksSubject
        .filter { paymentMethod -> paymentMethod.banks.isEmpty() }
        .hide()

  override fun onNavigateToWeb(): Observable<Boolean> =
    navigateToWebSubject
        .hide()

  override fun onNavigateToCustomerInput(): Observable<Boolean> =
    navigateToCustomerInputSubject
        .hide()

  override fun onNavigateToCustomerInfo(): Observable<Boolean> =
    navigateToCustomerInfoSubject
        .hide()

  override fun onNavigateToQRCode(): Observable<Boolean> =
    navigateToQRCodeSubject
        .hide()

  override fun onNavigateToPayTransfer(): Observable<Boolean> =
    navigateToPayTransferSubject
        .hide()

  override fun onPreOrderRequested(): Observable<PreOrderRequestWrapper> =
    createPreOrderSubject
        .hide()

  override fun onAppSelected(): Observable<Pair<PackageManager, SupportedApp>> =
    getAppLinkSubject
        .hide()

  /**
   * Token taps use a longer 250 ms debounce than method and bank taps, so a double tap on a saved
   * card yields a single selection.
   */
  override fun onTokenSelected(): Observable<Pair<PaymentMethod, PaymentToken>> =
    tokenSelectedSubject
        .hide()
        .debounce(250, TimeUnit.MILLISECONDS)

  override fun onPaymentMethodsOrdered(): Observable<List<Any>> =
    loadImageBitmapSubject
        .hide()

  override fun onTokenRemoveRequested(): Observable<PaymentToken> =
    tokenDeleteSubject
        .hide()

  override fun onNavigateToPayAtStore(): Observable<Boolean> =
    navigateToPayAtStoreSubject
        .hide()

  /**
   * Emits a single value and completes. It falls back to OrderMethods when there are no arguments
   * or the parcelable under this key is missing.
   */
  override fun onNavigationOption(): Observable<NavigationOption> {
    val option = arguments?.getParcelable<PaymentOptionWrapper>("py_payment_process_payment_method")
        ?.navigationOption
    return Observable.just(option ?: NavigationOption.OrderMethods())
  }

  override fun getLayoutResId(): Int =
    R.layout.fragment_payment_method

  override val titleResId: Int
    get() = R.string.text_method_title

  /**
   * Builds the presenter's data source from the SDK's repository, payment option and image
   * service, and ties the progress indicator to the host activity.
   */
  override fun createPresenter(): CheckoutPresenter {

    val paymentOptionSource = PaymentOptionSource(
        WellarenPaymentSDK.getCoreComponent().paymentRepository,
        WellarenPaymentSDK.getInstance().paymentOption,
        WellarenPaymentSDK.getCoreComponent().imageService
    )

    return CheckoutPresenter(
        paymentOptionSource,
        ProgressService(hostActivity),
        CheckoutReducer()
    )
  }

  /**
   * The adapter holds this fragment as its click listener. Clearing both references before super
   * lets the old view go, and makes the next render build a new adapter and reattach it.
   */
  override fun onDestroyView() {
    methodAdapter = null
    recyclerView_payment_method.adapter = null
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // When the host activity calls onReady while this screen is shown, the SDK finishes with a
    // CANCEL group and code -1.
    hostActivity.onReady = {
      WellarenPaymentSDK.getInstance().finish(activity, GroupType.CANCEL, ResponseObject(-1, null, ""))
    }
  }

  override fun render(state: CheckoutState) {

    // The adapter is created only once per view. Later lists reach it only through the Unknown
    // branch below.
    if (methodAdapter == null && state.paymentMethods.isNotEmpty()) {
      methodAdapter = PaymentMethodAdapter(this).apply {
        setPaymentMethods(state.paymentMethods)
      }
    }

    // The divider and layout manager are added only when no adapter is set and there is one to set;
    // onDestroyView clears the adapter, so a rebuilt view sets them up again and the same view does
    // not stack duplicate dividers.
    if (recyclerView_payment_method?.adapter == null && methodAdapter != null) {

      val dividerDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
      // The !! throws if the divider drawable resource cannot be loaded.
      val dividerDrawable = ResourcesCompat.getDrawable(resources, R.drawable.recycler_horizontal_divider, null)!!
      dividerDecoration.setDrawable(dividerDrawable)
      recyclerView_payment_method.addItemDecoration(dividerDecoration)
      recyclerView_payment_method.adapter = methodAdapter
      recyclerView_payment_method.layoutManager = LinearLayoutManager(context)

      // Auto-selection runs only on the render that first attaches the adapter. If the only method
      // is Token and it holds exactly one saved token, a pre-order for that token is sent at once
      // without a tap.
      if (state.paymentMethods.size == 1) {
        val method = state.paymentMethods.first()

        if (method is PaymentMethod.Token) {
          if (method.paymentTokens.size == 1)
            sendTokenPreOrder(state, method.paymentTokens.first())
        }
      }
    }

    // The when below compares with equals against a fresh Unknown instance, so this branch depends
    // on PaymentMethod's equality rather than on identity.
    val method = state.selectedMethod()

    // Nothing selected yet: refresh the list unless it already holds a token entry
    when (method) {
      PaymentMethod.Unknown() -> {
        if (!state.paymentMethods.contains(PaymentMethod.Token()))
          methodAdapter?.setPaymentMethods(state.paymentMethods)

        return
      }
      else -> {}
    }

    // A response splits the flow. With one, render routes to the next screen; without one, it asks
    // for a pre-order, banks or images. For example, a QRCode selection first emits a pre-order
    // request, and the render that carries the response emits navigateToQRCode.
    val response = state.createPreOrderResponse

    if (response != null) {

      when (method) {

        is PaymentMethod.DomesticCard,
        is PaymentMethod.InternationalCard,
        is PaymentMethod.Installment,
        is PaymentMethod.Recurring -> {

          // The in-app customer-input screen needs both the method and the chosen bank to be
          // internal. A null bank makes the comparison false, so that case goes to the web flow.
          if (method.isInternal && state.bank?.isInternal == true) {
            navigateToCustomerInputSubject.onNext(true)
          }
          else navigateToWebSubject.onNext(true)
        }
        is PaymentMethod.Token -> {

          if (method.isInternal && state.paymentToken?.isInternal == true) {
            navigateToCustomerInfoSubject.onNext(true)
          }
          else navigateToWebSubject.onNext(true)
        }
        is PaymentMethod.EWallet -> navigateToWebSubject.onNext(true)
        is PaymentMethod.PayAtStore -> navigateToPayAtStoreSubject.onNext(true)
        is PaymentMethod.QRCode -> {

          // A QR response with a null or empty supportedQRs list shows EmptyQRListException
          // instead of navigating. PayTransfer below follows the same rule.
          if (response.supportedQRs.isNullOrEmpty())
            showMessageDialog(throwable = EmptyQRListException)
          else navigateToQRCodeSubject.onNext(true)
        }

        is PaymentMethod.PayTransfer -> {

          if (response.supportedQRs.isNullOrEmpty())
            showMessageDialog(throwable = EmptyQRListException)
          else navigateToPayTransferSubject.onNext(true)
        }
        is PaymentMethod.AppToApp -> {

          // zip stops at the shorter list, so 3 apps with only 2 loaded images bind 2 pairs. A
          // null supportedApps list is treated as empty and shows EmptyAppListException.
          val supportedApps = response.supportedApps ?: emptyList()
          if (supportedApps.isNotEmpty()) {
            if (state.imageArray[method.type] == null) {
              loadImageBitmapSubject.onNext(supportedApps)
            }
            else {
              bindItemsSafely(state, supportedApps.zip(state.imageArray[method.type] ?: emptyList()).toMutableList())
            }
          } else {
            showMessageDialog(throwable = EmptyAppListException)
          }
        }
        else -> {}
      }

    } else {

      // These methods need no bank or token choice, so the pre-order is requested straight away
      // using only the method type and the order's checksum and info.
      when (method) {
        is PaymentMethod.EWallet,
        is PaymentMethod.PayAtStore,
        is PaymentMethod.QRCode,
        is PaymentMethod.AppToApp,
        is PaymentMethod.PayTransfer -> {

          val request = CreatePreOrderRequest(
              paymentMethod = method.type,
              checksum = state.order?.checksum,
              orderInfo = state.order?.orderInfo
          )
          createPreOrderSubject.onNext(PreOrderRequestWrapper(request))
        }

        is PaymentMethod.Token -> {
          
          val tokens = method.paymentTokens

          // An empty token list does nothing here: no request, no image load and no bind.
          if (tokens.isNotEmpty()) {
            
            if (state.imageArray[method.type] == null) {
              loadImageBitmapSubject.onNext(tokens)
            } else {
              val bitmaps = state.imageArray[method.type] ?: emptyList()
              bindItemsSafely(state, tokens.zip(bitmaps).toMutableList())
            }
          }
        }

        is PaymentMethod.DomesticCard,
        is PaymentMethod.InternationalCard,
        is PaymentMethod.Installment,
        is PaymentMethod.Recurring -> {

          val banks = method.banks

          // The branches are tried in order. Missing banks are fetched first, then missing images
          // are loaded, and only when both exist are banks zipped with images and bound into the
          // row.
          when {

            banks.isEmpty() -> {
              getBanksSubject.onNext(method)
            }

            state.imageArray[method.type] == null -> {
              loadImageBitmapSubject.onNext(banks)
            }

            else -> {
              bindItemsSafely(state, method.banks.zip(state.imageArray[method.type] ?: emptyList()).toMutableList())
            }
          }
        }
        else -> {}
      }

    }
  }

  @Throws(BadPaddingException::class, IllegalBlockSizeException::class)
  override fun handleAction(action: ActionMarker, state: CheckoutState) {

    when (action) {
      is CheckoutAction.BankMethodState -> {
        // Marks the next bindItemsSafely call to be skipped once, while this action sends the
        // pre-order for the bank the user picked.
        ignoreNextUpdate = true
        val request = CreatePreOrderRequest(
            paymentMethod = action.paymentMethod.type,
            checksum = state.order?.checksum,
            orderInfo = state.order?.orderInfo,
            bankCode = action.bank.bankCode
        )
        createPreOrderSubject.onNext(PreOrderRequestWrapper(request))
      }
      is CheckoutAction.SelectToken -> {
        sendTokenPreOrder(state, action.token)
      }
      is CheckoutAction.TokenItemState -> {
        // Reports which saved card was removed, quoting the token's bankNumber in the message.
        WellarenAlertDialog.Builder(hostActivity)
            .setTitle(R.string.text_payment_sdk_title)
            .setMessage(getString(R.string.text_token_removed, action.paymentToken.bankNumber))
            .setSingleButtonTitle(R.string.py_text_close)
            .create()
            .show()
      }
      is CheckoutAction.InstallAppState -> {
        ignoreNextUpdate = true
        val message = getString(R.string.text_app2app_not_installed, action.appName)

        // activity!! throws if the fragment is no longer attached when this action arrives.
        WellarenAlertDialog.Builder(activity!!)
            .setTitle(R.string.text_payment_sdk_title)
            .setMessage(message)
            .setSingleButtonTitle(R.string.py_text_ok)
            .create()
            .show()

      }
      is CheckoutAction.DownloadAppState -> {
        ignoreNextUpdate = true
        val message = getString(R.string.text_app2app_not_installed, action.app.appName)
        // Passing false as isQr makes the confirm button call openAppPayment with awaitingReturn
        // and browserMode both false, using the download link.
        showAppToAppDialog(message, action.downloadLink, action.app.appCode, false, state)
      }
      is CheckoutAction.OpenAppState -> {
        ignoreNextUpdate = true
        val message = getString(R.string.text_qr_code_deep_link_apps_supported, action.app.appName)
        showAppToAppDialog(message, action.appLink, action.app.appCode, true, state)
      }
      CheckoutAction.NavigateToWeb -> {
        // requireNotNull throws IllegalArgumentException if this action arrives before a pre-order
        // response is in the state.
        navigator<PaymentNavigator>().openBrowserPayment(
            state.selectedMethod(),
            requireNotNull(state.createPreOrderResponse),
            "",
            false,
            true)
      }
      // NavigateToCustomerInput is matched as an object, not with is, so it is a singleton action.
      CheckoutAction.NavigateToCustomerInput -> {

        if (state.createPreOrderResponse != null) {
          when (val method = state.selectedMethod()) {

            is PaymentMethod.DomesticCard,
            is PaymentMethod.InternationalCard,
            is PaymentMethod.Recurring -> {

              // The method is copied with its banks narrowed to the single chosen bank, or to an
              // empty list when no bank is set. Card methods open the card payment screen, while
              // Installment below opens the payment info screen.
              navigator<PaymentNavigator>().showCardPayment(
                  PaymentInfo(
                      preOrderResponse = state.createPreOrderResponse,
                      method = method.copy(
                          banks = state.bank?.let { listOf(it) } ?: emptyList()
                      )
                  ),
                  true
              )
            }

            is PaymentMethod.Installment -> {

              navigator<PaymentNavigator>().showPaymentInfo(
                  PaymentInfo(
                      preOrderResponse = state.createPreOrderResponse,
                      method = method.copy(
                          banks = state.bank?.let { listOf(it) } ?: emptyList()
                      )
                  ),
                  true
              )
            }
            else -> {}
          }
        }
      }
      CheckoutAction.NavigateToCustomerInfo -> {

        // Both a response and a selected token are required. Missing token fields fall back to an
        // empty string, or to -1 for the card type, when CardInfo is built.
        if (state.createPreOrderResponse != null && state.paymentToken != null) {

          navigator<PaymentNavigator>().showCustomerInfo(
              CustomerInfo(
                  preOrderResponse = state.createPreOrderResponse,
                  paymentToken = state.paymentToken,
                  cardInfo = CardInfo.Builder()
                      .cardHolderName(state.paymentToken?.bankHolder ?: "")
                      .cardType(state.paymentToken?.cardType ?: -1)
                      .cardNumber(state.paymentToken?.bankNumber ?: "")
                      .bankCode(state.paymentToken?.bankCode ?: "")
                      .cvv(state.tokenCvv)
                      .build(),

                  tokenizationInfo = TokenizationInfo.create(
                      userId = WellarenPaymentSDK.getInstance().paymentOption.userId,
                      authToken = WellarenPaymentSDK.getCoreComponent().tokenManager.loadToken(WellarenPaymentSDK.getInstance().paymentOption.userId),
                      paymentTokenId = state.paymentToken?.paymentTokenId,
                      tokenType = state.paymentToken?.tokenType
                  ),
                  method = state.selectedMethod()
              ),
              true
          )
        }
      }
      CheckoutAction.NavigateToQRCode -> {

        if (state.createPreOrderResponse != null) {

          navigator<PaymentNavigator>().showQRCode(
              PaymentInfo(
                  preOrderResponse = state.createPreOrderResponse,
                  method = state.selectedMethod()
              ),
              true
          )
        }
      }
      CheckoutAction.NavigateToPayTransfer -> {

        if (state.createPreOrderResponse != null) {

          // This screen is the only one of these navigator calls that receives false as its second
          // argument.
          navigator<PaymentNavigator>().showTransferActivity(
              PaymentInfo(
                  preOrderResponse = state.createPreOrderResponse,
                  method = state.selectedMethod()
              ),
              false
          )
        }
      }
      CheckoutAction.NavigateToPayAtStore -> {

        if (state.createPreOrderResponse != null) {

          navigator<PaymentNavigator>().showPreOrder(
              preOrderResponse = state.createPreOrderResponse,
              addToBackStack = true
          )
        }
      }
      CheckoutAction.EmptyBankState -> {
        showMessageDialog(throwable = EmptyBankListException)
      }
      CheckoutAction.Pay -> {
        // Toggles the row at state.currentMethod. The cast inside getMethodViewHolder throws if
        // that row is not laid out.
        getMethodViewHolder(state).expandOrCollapse()
      }
      is CheckoutAction.ErrorState -> {
        showMessageDialog(throwable = action.error)
      }
      is CheckoutAction.InstallmentMinState -> {

        val bankName = action.bankName
        val minAmount = action.fee

        // An empty bankName picks the generic message; otherwise the message names the bank and
        // the amount formatted by CurrencyUtils. The message travels inside the exception passed
        // to the dialog. The max case below is built the same way.
        val message =
          if (bankName.isEmpty()) {

            getString(
                R.string.text_installment_min_amount
            )
          }
          else {

            getString(
                R.string.text_installment_specific_bank_min_amount,
                    bankName,
                    CurrencyUtils.format(resources, minAmount)
                  )
          }

        showMessageDialog(throwable = InvalidMinAmountInstallment(bankName, minAmount, message))
      }
      is CheckoutAction.InstallmentMaxState -> {

        val bankName = action.bankName
        val maxAmount = action.fee

        val message =
          if (bankName.isEmpty()) {

            getString(
                R.string.text_installment_max_amount
            )
          }
          else {

            getString(
                R.string.text_installment_specific_bank_max_amount,
                    bankName,
                    CurrencyUtils.format(resources, maxAmount)
                  )
          }

        showMessageDialog(throwable = InvalidMaxAmountInstallment(bankName, maxAmount, message))
      }

      is CheckoutAction.PeriodState -> {

        // The period is read from the SDK's payment option, not from the action, and is passed on
        // as a string.
        val period = WellarenPaymentSDK.getInstance().paymentOption.period.toString()
        val bankName = action.bankName
        val message = getString(R.string.text_installment_invalid_period)

        showMessageDialog(throwable = InvalidPeriodInstallment(bankName, period, message))
      }
    }
  }

  /**
   * Uses the selected method's type together with the token's bank code, id and tokenType value.
   * It is the only path that puts the token into the wrapper.
   */
  private fun sendTokenPreOrder(state: CheckoutState, token: PaymentToken) {
    val request = CreatePreOrderRequest(
        paymentMethod = state.selectedMethod().type,
        checksum = state.order?.checksum,
        orderInfo = state.order?.orderInfo,
        bankCode = token.bankCode,
        paymentTokenId = token.paymentTokenId,
        tokenType = token.tokenType?.value
    )
    createPreOrderSubject.onNext(PreOrderRequestWrapper(request, token))
  }

  /**
   * Only the position is emitted; the tapped method is ignored.
   */
  override fun onMethodClick(paymentMethod: PaymentMethod, position: Int) {
    methodSelectedSubject.onNext(position)
  }

  override fun onBankClick(paymentMethod: PaymentMethod, bank: Bank, position: Int) {
    bankSelectedSubject.onNext(paymentMethod to bank)
  }

  override fun onAppClick(app: SupportedApp) {
    // requireContext throws if the tap arrives after the fragment has detached.
    val packageManager = requireContext().packageManager
    getAppLinkSubject.onNext(packageManager to app)
  }

  override fun onTokenClick(paymentMethod: PaymentMethod, paymentToken: PaymentToken, position: Int) {
    tokenSelectedSubject.onNext(paymentMethod to paymentToken)
  }

  /**
   * The cast fails if no row is laid out at state.currentMethod, because the lookup then gives null.
   */
  private fun getMethodViewHolder(state: CheckoutState) =
    recyclerView_payment_method
      .findViewHolderForAdapterPosition(state.currentMethod) as PaymentMethodViewHolder

  /**
   * Binds the loaded items to the row at state.currentMethod. Binding the row that is already the open
   * one closes the tracking (sets it to null); any other row is toggled and kept as the open row
   * only if it ended up expanded.
   */
  private fun <T> bindItemsWhenLaidOut(state: CheckoutState, items: MutableList<T>) {

    val recyclerView = recyclerView_payment_method

    // Binds now only if the list has been laid out and no new layout is pending. Otherwise it
    // waits for the next layout change.
    if (ViewCompat.isLaidOut(recyclerView) && !recyclerView.isLayoutRequested) {

      val viewHolder = getMethodViewHolder(state)
      viewHolder.setItems(items)

      if (viewHolder == methodAdapter?.viewHolder) {
        methodAdapter?.viewHolder = null
      }
      else {

        viewHolder.expandOrCollapse()
        methodAdapter?.viewHolder = viewHolder.takeIf { it.expanded }
      }
    }
    else {

      // Bind once the list has been laid out
      recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
          view: View,
          dx: Int, dy: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {

          // The listener removes itself first, so the deferred bind runs once for this call.
          view.removeOnLayoutChangeListener(this)

          val viewHolder = getMethodViewHolder(state)
          viewHolder.setItems(items)

          if (viewHolder == methodAdapter?.viewHolder) {
            methodAdapter?.viewHolder = null
          }
          else {

            viewHolder.expandOrCollapse()
            methodAdapter?.viewHolder = viewHolder.takeIf { it.expanded }
          }
        }
      })
    }
  }

  private fun <T> bindItemsSafely(state: CheckoutState, items: MutableList<T>) {

    // Skip a single rebind that follows a handled action
    if (ignoreNextUpdate) {
      ignoreNextUpdate = false
      return
    }

    // When a row is tracked as open, it is toggled first and the bind runs in the callback. For
    // example, with row 2 open and row 2 bound again, row 2 is toggled, then matches the tracked
    // holder, so tracking is cleared. With row 4 bound instead, row 2 is toggled, then row 4 is
    // toggled and tracked if it ends up expanded.
    methodAdapter?.viewHolder?.let { viewHolder ->
      viewHolder.expandOrCollapse {
        bindItemsWhenLaidOut(state, items)
      }
    } ?: bindItemsWhenLaidOut(state, items)
  }

  /**
   * Despite its name, bankCode carries the app or download link and is passed to openAppPayment as
   * appLink.
   */
  private fun showAppToAppDialog(
    message: String,
    bankCode: String,
    appCode: String,
    isQr: Boolean,
    state: CheckoutState) {

    WellarenAlertDialog.Builder(activity!!)
        .setTitle(R.string.text_payment_sdk_title)
        .setMessage(message)
        .setConfirmMode(true)
        .setPositiveButtonTitle(R.string.py_text_ok)
        .setPositiveButtonListener {
          // The state was captured when the dialog was built, so this throws if that state had no
          // pre-order response.
          val preOrderResponse = requireNotNull(state.createPreOrderResponse)
          // Only the open case (isQr) has the app installed, so only it awaits the buyer's return.
          navigator<PaymentNavigator>().openAppPayment(
              appLink = bankCode,
              appCode = appCode,
              paymentMethod = state.selectedMethod(),
              response = preOrderResponse,
              awaitingReturn = isQr,
              browserMode = isQr
          )
        }
        .setNegativeButtonTitle(R.string.py_text_close)
        .create()
        .show()
  }

  /**
   * Asks for confirmation and emits the token for removal only on the positive button; the method
   * and position are not used.
   */
  override fun onTokenRemove(paymentMethod: PaymentMethod, paymentToken: PaymentToken, position: Int) {

    WellarenAlertDialog.Builder(activity!!)
        .setTitle(R.string.text_payment_sdk_title)
        .setMessage(R.string.text_token_confirm_remove)
        .setConfirmMode(true)
        .setPositiveButtonTitle(R.string.py_text_ok)
        .setPositiveButtonListener {
          tokenDeleteSubject.onNext(paymentToken)
        }
        .setNegativeButtonTitle(R.string.py_text_close)
        .create()
        .show()
  }

  /**
   * Pairs a pre-order request with the saved token that produced it, or null for requests that did
   * not come from a token.
   */
  data class PreOrderRequestWrapper(
    val request: CreatePreOrderRequest,
    val paymentToken: PaymentToken? = null
  )

  companion object
}
