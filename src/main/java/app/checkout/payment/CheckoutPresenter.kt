/*
 * Turns each CheckoutView event stream into CheckoutAction values, hands them all to bindActions
 * in bind, and renders the resulting CheckoutState on the view. Several streams read store.state
 * at the moment an event arrives, so their outcome depends on actions already reduced. Repository
 * calls and image loading run off the main thread, and results are observed on the main thread.
 * Failures are mapped to actions with onErrorReturn, so an error does not end an event stream.
 * Slow calls are wrapped by progressService to show loading.
 */
package app.checkout.payment

import payment.method.state.CheckoutAction
import payment.method.state.CheckoutReducer
import payment.method.state.PaymentMethodViewState as CheckoutState
import app.core.mvi.BasePresenter
import app.core.mvi.Store
import app.navigation.NavigationOption
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import vn.wellaren.core.ext.orZero
import vn.wellaren.core.service.ProgressService
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.AppLinkRequest
import vn.wellaren.paymentsdk.data.model.PaymentMethod
import vn.wellaren.paymentsdk.data.model.RemovePaymentTokenRequest
import vn.wellaren.paymentsdk.data.model.SupportedBankRequest
import vn.wellaren.paymentsdk.data.model.getBanks

class CheckoutPresenter(
  private val interactor: PaymentOptionSource,
  private val progressService: ProgressService,
  reducer: CheckoutReducer
) : BasePresenter<CheckoutView, CheckoutState, CheckoutAction>() {

  init {
    // The store exists before bind runs, because the streams below read store.state.
    store = Store.factory.create(reducer, CheckoutState())
  }

  override fun bind(view: CheckoutView) {
    super.bind(view)
    // Navigation is resolved only while the state holds no payment methods. Once methods are
    // present, each event yields Idle, so later navigation events do not refetch anything.
    val navigationAction = view.onNavigationOption()
      .flatMapSingle { nav ->
        if (store.state.paymentMethods.isNullOrEmpty()) {
          // BankOption runs its method through PaymentMethodMapper, and any other option emits
          // LoadingState.
          when (nav) {
            is NavigationOption.OrderMethods -> {
              // The first TOKEN_TYPE method decides the case. With none, the methods pass through
              // unchanged. If it has no saved tokens, it is dropped. Otherwise its supported banks
              // are fetched, a failure is replaced by EmptyBankListMapper's result, and
              // TokenBanksMapper builds the action.
              val method =
                nav.methods.firstOrNull { it.type == PaymentMethod.TOKEN_TYPE }
                  as PaymentMethod.Token?
              when {
                method == null -> Single.just<CheckoutAction>(
                  CheckoutAction.TokenUpdateState(
                    nav.order,
                    nav.methods
                  )
                )
                method.paymentTokens.isEmpty() -> {
                  // For example, methods [tokenWithoutTokens, A, B] become [A, B].
                  val methods = nav.methods.filter { it !is PaymentMethod.Token }
                  Single.just<CheckoutAction>(CheckoutAction.TokenUpdateState(nav.order, methods))
                }
                else -> interactor.paymentRepository
                  .getSupportedBanks(
                    SupportedBankRequest(
                      PaymentMethod.TOKEN_TYPE,
                      interactor.paymentOption.itemCode,
                      interactor.paymentOption.transactionType.value
                    )
                  )
                  .observeOn(Schedulers.computation())
                  .onErrorReturn(EmptyBankListMapper)
                  .map(
                    TokenBanksMapper(
                      interactor,
                      method,
                      nav
                    )
                  )
              }.compose(progressService.applySingleLoading())
            }
            is NavigationOption.BankOption -> Single.just(nav.method)
              .map(PaymentMethodMapper(interactor, nav))
              .compose(progressService.applySingleLoading())

            else -> Single.just(CheckoutAction.LoadingState)
          }
        } else {
          Single.just(CheckoutAction.Idle)
        }
      }
      .observeOn(AndroidSchedulers.mainThread())

    val paymentMethodId = view.onMethodIdSelected()
      .map(PaymentMethodIdMapper)
      .observeOn(AndroidSchedulers.mainThread())

    // The emitted method is ignored, and the current selection in state decides. If that selection
    // has no banks yet, installment banks are loaded for the order's cash amount; if it already
    // has banks, the selection goes straight to Pay.
    val selectedPaymentMethod = view.onPaymentMethodSelected()
      .map { store.state.selectedMethod() }
      .flatMapSingle { method ->
        if (method.getBanks().isEmpty()) {
          val amount = store.state.order?.cashAmount.orZero()
          // subscribeOn puts both the callable and the bank loading on the io scheduler, and
          // failures become actions through ThrowableFailureMapper.
          Single.fromCallable(BanksFlagCallable(method))
            .flatMap(InstallmentBanksLoader(interactor, method, amount))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(ThrowableFailureMapper)
            .compose(progressService.applySingleLoading())
        } else {
          Single.just(CheckoutAction.Pay)
        }
      }

    // concatMapEager loads the images for all methods at once but emits them in input order, so
    // the list handed to BitmapListMapper matches the ordered methods. A single failure turns the
    // whole batch into the ErrorStateMapper result.
    val paymentMethods = view.onPaymentMethodsOrdered()
      .flatMapSingle { methods ->
        Observable.fromIterable(methods)
          .concatMapEager(ImageLoaderMapper(interactor))
          .toList(methods.size)
          .map<CheckoutAction>(BitmapListMapper)
          .observeOn(AndroidSchedulers.mainThread())
          .onErrorReturn(ErrorStateMapper)
          .compose(progressService.applySingleLoading())
      }

    val selectedPaymentBank = view.onBankSelected()
      .flatMapSingle {
        val method = it.first
        val paymentBank = it.second
        // The chosen bank's method is matched to the state's method by value, and
        // PaymentMethod.Unknown is used when nothing matches.
        val paymentMethod = store.state.paymentMethods.find { it.value == method.value }
          ?: PaymentMethod.Unknown()
        Single.fromCallable(MethodIdentityCallable(paymentMethod))
          .map(BankOptionMapper(interactor, paymentBank, paymentMethod))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
      }

    val selectedPaymentMethodToken = view.onTokenSelected()
      .map(PaymentMethodTokenMapper)
      .observeOn(AndroidSchedulers.mainThread())

    // region Call API
    val removeToken = view.onTokenRemoveRequested()
      .flatMapSingle {
        val userId = interactor.paymentOption.userId
        // The idempotency value is loaded from the SDK token manager for this user and sent
        // together with the token id. TokenItemMapper receives the removed token to build the
        // action.
        val idempotency = WellarenPaymentSDK.getCoreComponent()
          .tokenManager
          .loadToken(interactor.paymentOption.userId)
        interactor.paymentRepository
          .removeToken(RemovePaymentTokenRequest(idempotency, it.paymentTokenId, userId))
          .map<CheckoutAction>(TokenItemMapper(it))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .onErrorReturn(ErrorFailureMapper)
          .compose(progressService.applySingleLoading())
      }

    val preOrder = view.onPreOrderRequested()
      .flatMapSingle {
        val request = it.request
        val paymentToken = it.paymentToken
        // The token from the request wrapper, which may be null, is carried to OrderResponseMapper
        // so that PreOrderCreated holds it alongside the response.
        interactor.paymentRepository
          .createPreOrderForService(
            interactor.paymentOption.service,
            request
          )
          .map(OrderResponseMapper(paymentToken))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .onErrorReturn(ThrowableToErrorMapper)
          .compose(progressService.applySingleLoading())
      }

    val appLink = view.onAppSelected()
      .flatMapSingle { source ->
        val packageManager = source.first
        val app = source.second
        // The app link needs the order id from the last pre-order response, so an empty id is sent
        // before any pre-order exists.
        val orderId = store.state.createPreOrderResponse?.orderId.orEmpty()
        interactor.paymentRepository
          .getAppLink(AppLinkRequest(app.appCode, orderId))
          .map(AppLinkResolver(packageManager, app))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .onErrorReturn(ExceptionFailureMapper)
          .compose(progressService.applySingleLoading())
      }
    // endregion

    val navigateToWeb = view.onNavigateToWeb().map(NavigateToWebMapper)
      .observeOn(AndroidSchedulers.mainThread())
    // These navigation triggers map straight to actions with no background work.
    val navigateToCustomerInfo = view.onNavigateToCustomerInfo()
      .map(NavigateToCustomerInfoMapper)
      .observeOn(AndroidSchedulers.mainThread())
    val navigateToCustomerInput = view.onNavigateToCustomerInput()
      .map(NavigateToCustomerInputMapper)
      .observeOn(AndroidSchedulers.mainThread())
    val navigateToPayAtStore = view.onNavigateToPayAtStore()
      .map(NavigateToPayAtStoreMapper)
      .observeOn(AndroidSchedulers.mainThread())
    val navigateToPayTransfer = view.onNavigateToPayTransfer()
      .map(NavigateToPayTransferMapper)
      .observeOn(AndroidSchedulers.mainThread())
    val navigateToQRCode = view.onNavigateToQRCode()
      .map(NavigateToQRCodeMapper)
      .observeOn(AndroidSchedulers.mainThread())

    // Every stream built above is passed to bindActions, and each state it produces is rendered on
    // the view.
    bindActions(
      listOf(
        appLink,
        navigationAction,
        paymentMethodId,
        selectedPaymentMethod,
        paymentMethods,
        selectedPaymentBank,
        selectedPaymentMethodToken,
        preOrder,
        removeToken,
        navigateToCustomerInfo,
        navigateToCustomerInput,
        navigateToWeb,
        navigateToPayAtStore,
        navigateToPayTransfer,
        navigateToQRCode
      )
    ) { view.render(it) }
  }

  override fun unbind() {
    super.unbind()
  }
}
