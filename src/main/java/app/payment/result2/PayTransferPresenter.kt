/*
 * Builds the presenter for the payment transfer screen. It turns data loads and view clicks into
 * PaymentAction streams and passes each action to view.render. The store is created in init from
 * the pre-order arguments, and bind reads that state while building its streams: app logos, bank
 * logo, QR code, status polling, image saving and click mappings. The QR stream uses a cached
 * image first, then a fetch when a paid amount exists, then the Base64 data from the pre-order
 * response. Polling runs every three seconds until ExpectedAmountPredicate matches, and detach
 * clears the disposables after the base detach.
 */
package app.payment.result2

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64

import app.core.mvi.BasePresenter
import app.core.mvi.Store
import app.payment.transfer.state.PaymentAction
import app.payment.transfer.state.PaymentActionReducer
import app.payment.transfer.state.PayTransferViewState

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.TimeUnit

import vn.wellaren.core.ext.orZero
import vn.wellaren.core.util.RxUtils
import vn.wellaren.paymentsdk.data.model.QRTransferRequest

/**
 * A null args value is passed unchanged to PayTransferViewState.fromPreOrderInfo.
 */
class PayTransferPresenter(
  args: PaymentResult.PreOrderInfo?,
  reducer: PaymentActionReducer,
  val interactor: TransferContext
) :
  BasePresenter<PayTransferView, PayTransferViewState, PaymentAction>() {

  init {
    // The store starts from the empty state with the screen arguments applied, so bind can
    // read state right away.
    store = Store.factory.create(reducer, PayTransferViewState.fromPreOrderInfo(args))
  }

  /** The store's current state, read when each stream is built or subscribed. */
  private val state: PayTransferViewState
    get() = store.getState()

  /**
   * Values such as apps, bankLogo and paidAmount are read from the store when bind runs, so a
   * stream that is already built keeps those values.
   */
  override fun bind(view: PayTransferView) {
    super.bind(view)

    // With no pre-order response or no apps the list is empty, so the range and toList() produce
    // an empty result.
    val apps = state.preOrderResponse?.supportedApps.orEmpty()
    // Reuse the already loaded logos, otherwise load one logo per supported app
    val images = (state.images.takeIf { it.isNotEmpty() }
      ?.let {
        // With cached logos, one ShowImages action is emitted. Otherwise concatMapEager subscribes
        // to every index's AppLogoLoader at once but emits the results in index order, so for
        // three apps toList collects the results for 0, 1 and 2 in that order before AppListMapper
        // turns them into one action.
        Single.just<PaymentAction>(PaymentAction.ShowImages(it))
      }
      ?: Observable.range(0, apps.size)
        .concatMapEager(AppLogoLoader(interactor, apps))
        .toList()
        .map(AppListMapper))
      .toObservable()
    // A missing pre-order response or bank logo gives an empty string, which still goes through
    // the loading chain below.
    val bankLogo = state.preOrderResponse?.infoEx?.payTransferInfo?.bankLogo.orEmpty()

    // Any error from the callable, the image load or the mapping is replaced by the
    // EmptyBitmapFallback result, so this stream ends with an action rather than an error.
    val updateBankLogo = Observable.fromCallable(StringCallable(bankLogo))
      .flatMap(ImageLoadOnMainThread(interactor))
      .map(BitmapResultMapper)
      .onErrorReturn(EmptyBitmapFallback)

    val updateQrCode = Observable.just(state.preOrderResponse)
      .flatMapSingle {
        // Only the first supported QR entry is used, and only the Base64 branch reads it.
        val qr = it?.supportedQRs.orEmpty().firstOrNull()

        val qrImage = state.qrImage
        return@flatMapSingle if (qrImage != null) {
          // A QR image already held in the state is reused, with no network call and no decode.
          Single.just(PaymentAction.ShowQrCode(qrImage))
        } else {
          val paidAmount = state.paidAmount
          // The branch depends on paidAmount when the response is emitted. If the response has no
          // QR data, Single.never keeps the stream subscribed without ever emitting or completing.
          if (paidAmount != null) {
            // The request takes the reference number, cash amount and order id, with missing
            // fields becoming empty strings or the orZero result. The call and QrCodeDecoder run
            // on the io scheduler, and the result is delivered on the main thread.
            interactor.component.dataStore
              .getQrPay(
                QRTransferRequest(
                  it?.payTransferRefNo.orEmpty(),
                  it?.cashAmount.orZero(),
                  it?.orderId.orEmpty()
                )
              )
              .subscribeOn(Schedulers.io())
              .map(QrCodeDecoder)
              .observeOn(AndroidSchedulers.mainThread())
          } else {
            // The QR image comes Base64 encoded with the pre-order response; without one no QR is
            // shown.
            val bytes = Base64.decode(qr?.data ?: return@flatMapSingle Single.never<PaymentAction>(), Base64.DEFAULT)
            // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image,
            // and that result goes into ShowQrCode unchanged.
            Single.just(PaymentAction.ShowQrCode(BitmapFactory.decodeByteArray(bytes, 0, bytes.size)))
          }
        }
      }

    // The order id, provider code, reference number and amounts are read once, when the response
    // is emitted, and stay fixed for every poll. Observable.interval first ticks after 3 seconds,
    // so the first request comes 3 seconds after subscription. takeUntil passes the first response
    // that matches ExpectedAmountPredicate and then completes, which stops the polling.
    val updateRefresh = Observable.just(state.preOrderResponse)
      .flatMap { preOrderResponse ->
        val qr = preOrderResponse?.supportedQRs.orEmpty().firstOrNull()
        val orderId = preOrderResponse?.orderId.orEmpty()
        val providerCode = qr?.providerCode.orEmpty()
        val refNo = preOrderResponse?.payTransferRefNo.orEmpty()
        val paidAmount = state.paidAmount
        val cashAmount = preOrderResponse?.cashAmount.orZero()

        // Poll the transfer status every 3 seconds
        return@flatMap Observable.interval(3L, TimeUnit.SECONDS)
          .flatMapSingle(
            OrderInfoFetcher(
              interactor,
              orderId,
              providerCode,
              refNo,
              cashAmount
            )
          )
          .takeUntil(ExpectedAmountPredicate(paidAmount))
          .map(ProcessingStatusResetMapper(paidAmount))
          .map(OrderResponseMapper)
          .compose(RxUtils.applyObservableIoTransformer())
      }

    // When the pair's first value is false, a permission request is emitted instead of a save.
    // When it is true but the bitmap is null, no action is emitted. Errors thrown outside the try
    // reach onErrorReturn, which ends the stream with a failed SaveImage.
    val saveImage = view.observeSaveClicks()
      .subscribeOn(Schedulers.io())
      .flatMap {
        if (it.first) try {
          val bitmap = it.second ?: return@flatMap Observable.empty<PaymentAction>()

          // The file name is the current epoch time in milliseconds with a .jpg suffix.
          val fileName = "${System.currentTimeMillis()}.jpg"
          var path: String
          val stream: OutputStream?
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the image goes through MediaStore into the Pictures collection. The
            // path stays empty because no file path is known on this route.
            val contentResolver = interactor.component.contentResolver

            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)

            // If insert returns null, stream stays null and the save is reported as failed.
            val imageUri = contentResolver
              .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            stream = imageUri?.let { contentResolver.openOutputStream(it) }
            path = ""
          } else {
            // Before Q the file is written straight into the public Pictures directory, and its
            // full path is reported in SaveImage.
            val dir = Environment
              .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            val file = File(dir, fileName)
            path = file.path
            stream = FileOutputStream(file)
          }
          // use closes the stream after compressing at JPEG quality 100; a null stream skips
          // writing.
          stream?.use { outputStream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
          }

          // Without an output stream nothing was written, so the save failed.
          return@flatMap Observable.just(
            PaymentAction.SaveImage(stream != null, path)
          )
        } catch (e: Exception) {
          // A failed save reports its failure here, so the stream stays open for the next save.
          Observable.just(ErrorToResultAction.INSTANCE.apply(e))
        } else {
          Observable.just(PaymentAction.RequestStoragePermission)
        }
      }
      .onErrorReturn(ErrorToResultAction.INSTANCE)
      .observeOn(AndroidSchedulers.mainThread())

    // Guide, share and back clicks each map to a fixed action whatever their Boolean value, and
    // the actions are delivered on the main thread.
    val showGuideline = view.observeGuideClicks()
      .map(ToShowGuidelineAction.INSTANCE)
      .observeOn(AndroidSchedulers.mainThread())

    val shareImage = view.observeShareClicks()
      .map(ToShareImageAction.INSTANCE)
      .observeOn(AndroidSchedulers.mainThread())

    val backPresses = view.observeBackPresses()
      .map(ToBackAction.INSTANCE)
      .observeOn(AndroidSchedulers.mainThread())

    // All eight streams are passed to bindActions together, and the callback renders each action
    // they emit.
    bindActions(
      listOf(
        images,
        updateQrCode,
        updateRefresh,
        showGuideline,
        shareImage,
        saveImage,
        updateBankLogo,
        backPresses
      )
    ) {
      view.render(it)
    }
  }

  override fun detach() {
    super.detach()

    disposables.clear()
  }

  /**
   * The Boolean value is ignored, and every emission maps to ShowGuideline.
   */
  class ToShowGuidelineAction : Function<Boolean, PaymentAction> {

    override fun apply(t: Boolean): PaymentAction {
      return PaymentAction.ShowGuideline
    }

    companion object {
      val INSTANCE = ToShowGuidelineAction()
    }
  }

  /**
   * The Boolean value is ignored, and every emission maps to ShareImage.
   */
  class ToShareImageAction : Function<Boolean, PaymentAction> {

    override fun apply(t: Boolean): PaymentAction {
      return PaymentAction.ShareImage
    }

    companion object {
      val INSTANCE = ToShareImageAction()
    }
  }

  class ToBackAction : Function<Boolean, PaymentAction>{

    override fun apply(t: Boolean): PaymentAction {
      return PaymentAction.Back
    }

    companion object{
      val INSTANCE = ToBackAction()
    }
  }

  /**
   * Every Throwable, whatever its type, becomes SaveImage(false, ""), so an error reaches the view
   * as a failed save with an empty path.
   */
  class ErrorToResultAction : Function<Throwable, PaymentAction> {

    override fun apply(t: Throwable): PaymentAction {
      return PaymentAction.SaveImage(false, "")
    }

    companion object {
      val INSTANCE = ErrorToResultAction()
    }
  }
}
