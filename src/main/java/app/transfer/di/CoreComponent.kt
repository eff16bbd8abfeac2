package app.transfer.di

import android.app.Application
import android.content.pm.PackageManager
import app.payment.api.PaymentService
import app.payment.storage.PaymentOptionProvider
import app.payment.storage.PaymentPreferences
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import vn.wellaren.core.helper.GsonProvider
import vn.wellaren.core.service.AuthorizeInterceptor
import vn.wellaren.core.service.EncryptionService
import vn.wellaren.core.service.ImageService
import vn.wellaren.core.service.ResponseInterceptor
import vn.wellaren.core.service.RetrofitService
import vn.wellaren.model.WellarenMerchant
import vn.wellaren.paymentsdk.data.model.TokenManager
import app.payment.api.PaymentRepository as PaymentDataSource
import app.payment.api.PaymentRepositoryImpl as PaymentDataSourceImpl

/**
 * The root component: builds the SDK's services once, for the merchant the SDK was initialised
 * with. Every other component wraps this one.
 */
class CoreComponent(application: Application, merchant: WellarenMerchant) : PaymentComponents {

    /**
     * Declared first because both interceptors in retrofit take it. Property initialisers run in
     * declaration order, so moving it below retrofit would pass null.
     */
    override val encryptionService: EncryptionService =
        EncryptionService(merchant.merchantId, merchant.secretKey)

    /**
     * The gateway address from the application meta-data; when it is unset, RetrofitService keeps
     * its own hosts.
     */
    private val gatewayUrl: String? = application.packageManager
        .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
        .metaData?.getString(BASE_URL_META_DATA)

    /**
     * Requests are signed by AuthorizeInterceptor and answers checked by ResponseInterceptor. The
     * screens subscribe on the main thread, so the call adapter runs each call on the io scheduler.
     */
    private val retrofit: Retrofit = RetrofitService.Builder(application)
        .environment(merchant.environment)
        .debugMode(merchant.isDevMode)
        .interceptors(
            listOf(
                AuthorizeInterceptor(encryptionService),
                ResponseInterceptor(encryptionService)
            )
        )
        .factories(listOf(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io())))
        .let { builder ->
            gatewayUrl?.let { builder.baseUrl(mapOf(merchant.environment to it)) } ?: builder
        }
        .create()
        .build()

    /**
     * Uses the retrofit above, so the service talks to the meta-data gateway when one is set, and
     * otherwise to the environment's host.
     */
    override val paymentRepository: PaymentDataSource =
        PaymentDataSourceImpl(application, retrofit.create(PaymentService::class.java))

    override val paymentPreferences: PaymentOptionProvider =
        PaymentPreferences(application, GsonProvider.instance)

    /**
     * The SDK-level repository, layered over paymentRepository; WellarenPaymentSDK uses it as its
     * interactor.
     */
    val interactor: PaymentRepository = PaymentRepositoryImpl(paymentRepository, paymentPreferences)

    /**
     * This same instance is passed to tokenManager.
     */
    val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Declared after interactor and compositeDisposable because it takes both.
     */
    override val tokenManager: TokenManager =
        TokenManager(application, merchant.merchantId, interactor, compositeDisposable)

    override val imageService: ImageService = ImageService()

    companion object {
        // Meta-data key read from the application manifest. If the manifest entry does not match
        // this key, gatewayUrl is null and the override is ignored without any error.
        const val BASE_URL_META_DATA = "vn.wellaren.sdk.BaseUrl"
    }
}
