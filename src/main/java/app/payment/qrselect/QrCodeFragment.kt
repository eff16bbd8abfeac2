/*
 * Shows one QR code image. The SupportedQR comes from the arguments bundle. onViewCreated shows
 * the placeholder state when its link is null or empty. Otherwise it shows a progress bar and
 * loads the image without cache through RxUtils' io transformer. Success puts the bitmap into the
 * image view and hides the progress bar; failure falls back to the placeholder and logs the error.
 * The subscription is held in disposables, which onDestroyView clears.
 */
package app.payment.qrselect

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import app.core.mvi.DialogHelper
import io.reactivex.disposables.CompositeDisposable
import vn.wellaren.core.ext.gone
import vn.wellaren.core.ext.visible
import vn.wellaren.core.service.ImageService
import vn.wellaren.core.util.Ln
import vn.wellaren.core.util.RxUtils
import vn.wellaren.core.widget.WellarenImageView
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.data.model.SupportedQR

internal class QrCodeFragment : DialogHelper() {

    private val imageService: ImageService by lazy {
        WellarenPaymentSDK.getCoreComponent().imageService
    }

    private val disposables: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    override fun getLayoutResId(): Int {
        return R.layout.item_qr_code
    }

    /**
     * Returns null when there are no arguments or nothing is stored under this key; onViewCreated
     * treats that like an empty link.
     */
    fun getQrCode() = arguments?.getParcelable<SupportedQR>("py_payment_process_item_qr_code")

    /**
     * The placeholder state is a cleared, hidden image view with the progress bar hidden as well,
     * so nothing is drawn.
     */
    fun showPlaceholder() {
        view?.findViewById<WellarenImageView>(R.id.iv_qr_code)?.setImageBitmap(null)
        view?.findViewById<WellarenImageView>(R.id.iv_qr_code)?.gone()
        view?.findViewById<ProgressBar>(R.id.progress)?.gone()
    }

    override fun onDestroyView() {
        // The image load ends with the view; onViewCreated starts it again for a new one.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (getQrCode()?.link.isNullOrEmpty()) {
            showPlaceholder()
        } else {
            this.view?.findViewById<ProgressBar>(R.id.progress)?.visible()
            // The ?: "" only satisfies the non-null parameter, since the link was already checked
            // as non-empty above.
            disposables.add(imageService.loadImageWithoutCache(getQrCode()?.link ?: "")
                    .compose(RxUtils.applyObservableIoTransformer())
                    .subscribe({ logo ->
                        this.view?.findViewById<WellarenImageView>(R.id.iv_qr_code)?.setImageBitmap(logo)
                        this.view?.findViewById<ProgressBar>(R.id.progress)?.gone()
                    }, { error ->
                        showPlaceholder()
                        Ln.e(error)
                    }))
        }
    }

    companion object {

    }
}
