/*
 * Bottom sheet base that drives a presenter through the lifecycle: attach on start, reattach on
 * resume, detach on pause, and destroy on destroy. The presenter is built on first access from the
 * selection dialog's core component, so the sheet must be a SelectPaymentMethodDialog. Its style
 * comes from the SDK payment option. The dialog gets a dark translucent backdrop, and touches
 * outside the sheet do not dismiss it.
 */
package app.core.mvi

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.payment.ui.method.DelegatingCoreComponent
import app.payment.ui.method.PaymentMethodInteractor
import app.payment.ui.method.PaymentMethodPresenter
import payment.selection.state.PaymentActionReducer
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import vn.wellaren.core.ext.wrap
import vn.wellaren.core.service.ProgressService
import vn.wellaren.model.Language
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.R
import vn.wellaren.paymentsdk.ui.select.SelectPaymentMethodDialog

@Suppress("UNCHECKED_CAST")
abstract class BaseMvpBottomSheet<V : BaseView, P : Presenter<V>> : BottomSheetDialogFragment() {

    private var presenter: P? = null

    /**
     * Built anew on each read. It wraps the context with the SDK language and falls back to
     * Vietnamese when reading that language throws UninitializedPropertyAccessException.
     */
    val wrappedContext: Context
        get() = ContextWrapper(context).wrap(
            try {
                WellarenPaymentSDK.getInstance().paymentOption.language
            } catch (e: UninitializedPropertyAccessException) {
                Language.VIETNAMESE
            })

    /**
     * Builds the presenter once from the dialog's interactor, its reducer and a progress service
     * on the host activity. The cast throws ClassCastException for any other subclass.
     */
    fun getPresenter(): P? {
        if (presenter == null) {
            // The presenter is always built for the payment method selection sheet
            val dialog = this as SelectPaymentMethodDialog
            val coreComponent: DelegatingCoreComponent = dialog.coreComponent
            val interactor: PaymentMethodInteractor = coreComponent.interactor
            val provider: PaymentActionReducer = coreComponent.reducer
            val presenter = PaymentMethodPresenter(provider, interactor, ProgressService(dialog.requireActivity()))
            this.presenter = presenter as P
        }
        return presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance is not retained across configuration changes.
        retainInstance = false
        val theme = WellarenPaymentSDK.getInstance().paymentOption.styleResId
        setStyle(STYLE_NO_TITLE, theme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheet = super.onCreateDialog(savedInstanceState)
        val color = ColorDrawable(Color.BLACK)
        // An alpha of 200 out of 255 gives a mostly opaque black window background.
        color.alpha = 200
        bottomSheet.window?.setBackgroundDrawable(color)
        bottomSheet.setCanceledOnTouchOutside(false)
        return bottomSheet
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_select_payment_method_2, container, false)

    override fun onStart() {
        super.onStart()
        getPresenter()?.attach(this as V)
    }

    override fun onResume() {
        super.onResume()
        getPresenter()?.attachIfDetached(this as V)
    }

    override fun onPause() {
        super.onPause()
        getPresenter()?.detach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the sheet's cached view lookups
        (this as SelectPaymentMethodDialog).viewCache?.clear()
    }

    override fun onDestroy() {
        getPresenter()?.destroy()
        // Clearing the field means a later getPresenter() call builds a fresh presenter.
        presenter = null
        super.onDestroy()
    }
}
