/*
 * Builds the card input screen's presenter and its dependencies from the fragment and a parent
 * component. Service properties forward to the parent on every read. The reducer, use case,
 * initial card state and presenter are each created once, on first use. Reading
 * cardFormPresenter's value starts the chain: the presenter pulls the reducer, state and use case,
 * and the use case pulls the repository and image service from the parent.
 */
package app.payment.card.validation

import app.card.state.PaymentCard
import app.card.state.PaymentReducer
import app.payment.storage.PaymentOptionProvider
import app.payment.api.PaymentRepository
import app.transfer.di.PaymentComponents
import payment.ui.BaseActivity
import vn.wellaren.core.service.EncryptionService
import vn.wellaren.core.service.ImageService
import vn.wellaren.paymentsdk.WellarenPaymentSDK
import vn.wellaren.paymentsdk.data.model.TokenManager

class CardInputComponent(
    fragment: CustomerInputFragment,
    private val coreComponent: PaymentComponents
) : PaymentComponents {

    /**
     * When first evaluated, the cast throws if the fragment has no activity or its activity is not
     * a BaseActivity.
     */
    private val viewModelLazy: Lazy<CardFormPresenter> = lazy {
        CardFormPresenter(
            reducer = reducerLazy.value,
            initialState = inputStateLazy.value,
            interactor = interactorLazy.value,
            progressService = (fragment.activity as BaseActivity).progressService.value,
            paymentOption = WellarenPaymentSDK.getInstance().paymentOption
        )
    }

    /**
     * Exposes the Lazy itself, so the caller decides when the presenter and everything it needs
     * get built.
     */
    val cardFormPresenter: Lazy<CardFormPresenter>
        get() = viewModelLazy

    override val paymentPreferences: PaymentOptionProvider
        get() = coreComponent.paymentPreferences

    override val imageService: ImageService
        get() = coreComponent.imageService

    override val paymentRepository: PaymentRepository
        get() = coreComponent.paymentRepository

    override val tokenManager: TokenManager
        get() = coreComponent.tokenManager

    override val encryptionService: EncryptionService
        get() = coreComponent.encryptionService

    /**
     * Declared after viewModelLazy. This works because that lambda reads this field only when
     * evaluated, after construction has finished.
     */
    private val reducerLazy: Lazy<PaymentReducer> = lazy {
        PaymentReducer()
    }

    private val interactorLazy: Lazy<CardInputUseCase> = lazy {
        CardInputUseCase(
            paymentRepository = paymentRepository,
            imageService = imageService
        )
    }

    /**
     * Arguments are looked up with the fragment's simple class name as key. A credit type gives
     * CreditCard, while a domestic type, any other value, a missing key or no arguments give
     * DomesticCard.
     */
    private val inputStateLazy: Lazy<PaymentCard> = lazy {
        when (fragment.arguments?.getString(fragment.javaClass.simpleName, null)) {
            "py_card_type_credit" -> PaymentCard.CreditCard()
            "py_card_type_domestic" -> PaymentCard.DomesticCard()
            else -> PaymentCard.DomesticCard()
        }
    }

}
