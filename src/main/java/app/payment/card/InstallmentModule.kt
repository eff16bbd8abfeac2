/*
 * Builds the card payment presenter on first access from a reducer, a validator over the core
 * repository and image service, the SDK payment option and the activity's progress service.
 */
package app.payment.card

import app.payment.checkout.state.CheckoutReducer
import app.transfer.di.PaymentComponents
import payment.ui.BaseActivity
import vn.wellaren.core.service.ProgressService
import vn.wellaren.paymentsdk.WellarenPaymentSDK

/**
 * Delegates the PaymentComponents members to coreComponent.
 */
internal class InstallmentModule(fragment: PaymentInstallmentFragment, val coreComponent: PaymentComponents) : InstallmentComponent, PaymentComponents by coreComponent {

    private val state by lazy { CheckoutReducer() }

    private val repository by lazy { CardValidator(coreComponent.paymentRepository, coreComponent.imageService) }

    private val paymentOption by lazy { WellarenPaymentSDK.getInstance().paymentOption }
    /**
     * The fragment's activity is cast to BaseActivity only on first read, so the cast fails if the
     * fragment is not attached to one by then.
     */
    private val progressService: ProgressService by lazy {
        (fragment.activity as BaseActivity).progressService.value
    }

    override val presenter: CardPaymentPresenter by lazy {
        CardPaymentPresenter(state, repository, progressService, paymentOption)
    }
}
