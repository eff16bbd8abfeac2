/*
 * Supplies the payment flow's dependencies for one activity. Image service, repository, token
 * manager and encryption service are read from the parent component on every access. Preferences,
 * navigator and navigation arguments are each resolved once, on first access, and then reused. The
 * navigator needs the preferences, so its first read resolves them too.
 */
package app.sdk.flow

import androidx.appcompat.app.AppCompatActivity
import app.navigation.NavigationOption
import app.navigation.PaymentNavigator
import app.navigation.PaymentNavigatorImpl
import app.payment.api.PaymentRepository
import app.payment.storage.PaymentOptionProvider
import app.transfer.di.PaymentComponents
import vn.wellaren.core.service.EncryptionService
import vn.wellaren.core.service.ImageService
import vn.wellaren.paymentsdk.data.model.TokenManager

class ActivityFlowComponent(
    activity: AppCompatActivity,
    private val coreComponent: PaymentComponents
) : PaymentComponents, FlowComponent {

    /**
     * Goes through the lazy, so the parent's value from first access is kept for this component's
     * lifetime.
     */
    override val paymentPreferences: PaymentOptionProvider
        get() = paymentPreferencesLazy.value

    override val imageService: ImageService
        get() = coreComponent.imageService

    override val paymentRepository: PaymentRepository
        get() = coreComponent.paymentRepository

    override val navigator: PaymentNavigator
        get() = navigatorLazy.value

    override val navigationArgs: NavigationOption
        get() = navigationArgsLazy.value

    override val tokenManager: TokenManager
        get() = coreComponent.tokenManager

    override val encryptionService: EncryptionService
        get() = coreComponent.encryptionService

    /**
     * The navigator is built on the first read of navigator, so the activity must be usable by
     * then. Each component instance holds its own navigator.
     */
    private val navigatorLazy: Lazy<PaymentNavigator> = lazy {
        // Reads paymentPreferences, which resolves paymentPreferencesLazy first if needed. Its
        // later declaration is fine because this lambda runs only after construction.
        PaymentNavigatorImpl(activity, paymentPreferences)
    }

    private val navigationArgsLazy: Lazy<NavigationOption> = lazy {
        // On first read this throws NullPointerException if the activity's intent has no
        // NavigationOption under NAVIGATION_KEY.
        activity.intent.getParcelableExtra<NavigationOption>(NAVIGATION_KEY)!!
    }

    private val paymentPreferencesLazy: Lazy<PaymentOptionProvider> = lazy {
        coreComponent.paymentPreferences
    }

    // Created with the other dependencies but never read
    private val paymentRepositoryLazy: Lazy<PaymentRepository> = lazy {
        coreComponent.paymentRepository
    }

    companion object {
        /**
         * The extra key under which the starting intent must carry the NavigationOption.
         */
        const val NAVIGATION_KEY = "pm_navigation_extra"
    }
}
