package app.payment.ui.method

import app.transfer.di.PaymentComponents
import payment.selection.state.PaymentActionReducer
import vn.wellaren.paymentsdk.WellarenPaymentSDK

/**
 * Every PaymentComponents member is forwarded to coreComponent; only the two lazy members are
 * added.
 */
class DelegatingCoreComponent(private val coreComponent: PaymentComponents) : PaymentComponents by coreComponent {

    val reducer by lazy {
        PaymentActionReducer()
    }

    /**
     * Lazy, so the SDK singleton is read only on first access, after WellarenPaymentSDK is set up.
     */
    val interactor by lazy {
        PaymentMethodInteractor(coreComponent.imageService, WellarenPaymentSDK.getInstance().paymentOption, WellarenPaymentSDK.getCoreComponent().paymentRepository)
    }
}
