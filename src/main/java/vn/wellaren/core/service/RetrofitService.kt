/*
 * Builds a Retrofit client for the selected environment on top of a shared OkHttp builder. The
 * nested Builder gathers options, with defaults of development environment, debug off, no extra
 * adapters or interceptors and an empty URL map, and create() passes them to the private
 * constructor. Construction first fills the OkHttp builder in property-initialiser order, then the
 * init block may replace its SSL settings on older Android versions. Each build() call picks the
 * base URL and makes a new OkHttpClient from that builder, so changes made to the public builder
 * before build() take effect.
 */
package vn.wellaren.core.service

import android.content.Context
import android.os.Build
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import kotlin.LazyThreadSafetyMode
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import vn.wellaren.core.ext.tryBlock
import vn.wellaren.core.helper.GsonProvider
import vn.wellaren.model.WellarenEnvironment

/**
 * Create Retrofit service
 */
class RetrofitService private constructor(
    val context: Context,
    val environment: WellarenEnvironment,
    val debugMode: Boolean,
    val adapters: List<CallAdapter.Factory>?,
    val interceptors: List<Interceptor>?,
    private val baseUrl: Map<WellarenEnvironment, String> = mapOf()
) {

    /**
     * CONNECTIVITY interceptor
     */
    private val connectivityInterceptor: ConnectivityInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        // Its only read is during initialisation of the OkHttp builder below, on the constructing
        // thread, so no lazy synchronisation is used.
        ConnectivityInterceptor(context)
    }

    /**
     * okhttp builder
     */
    val wellarenOkHttpClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(120, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .addInterceptor(connectivityInterceptor)
        .apply {
            // Caller interceptors are added after the connectivity interceptor and run after it,
            // in list order; a null list adds none.
            interceptors?.forEach {
                addInterceptor(it)
            }
            if (debugMode) {
                val loggingInterceptor = HttpLoggingInterceptor()
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
                // As a network interceptor it logs each request actually sent, including bodies,
                // so it is enabled only in debug mode.
                addNetworkInterceptor(loggingInterceptor)
            }

            if (environment == WellarenEnvironment.DEVELOPMENT) {
                // The init block runs after this, so on API 16 to 21 its socket factory replaces
                // the one set here.
                TrustManager.trust(this)
            }
        }

    /**
     * Property initialisers run before init, so the builder already holds timeouts and
     * interceptors here.
     */
    init {
        // fix Tls
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.JELLY_BEAN..Build.VERSION_CODES.LOLLIPOP) {
            tryBlock {
                val sslContext = SSLContext.getInstance("TLSv1.2")
                sslContext.init(null, null, null) // use defaults
                wellarenOkHttpClientBuilder.sslSocketFactory(
                    Tls12SocketFactory(sslContext.socketFactory),
                    TrustManager.instance
                )

                val cs: ConnectionSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(
                    TlsVersion.TLS_1_2
                ).build()

                // The TLS 1.2-only spec is listed first, then the broader compatible spec, with
                // cleartext kept so plain HTTP URLs still connect.
                val specs: List<ConnectionSpec> = listOf(cs, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT)

                wellarenOkHttpClientBuilder.connectionSpecs(specs)
            }
        }
    }

    /**
     * get url
     * @param env wellaren environment
     */
    private fun getUrl(env: WellarenEnvironment): String {
        // Every environment other than PRODUCTION uses the DEVELOPMENT entry; for example
        // PRODUCTION with an empty map falls back to the built-in production URL.
        return if (env == WellarenEnvironment.PRODUCTION) {
            baseUrl[WellarenEnvironment.PRODUCTION] ?: "https://app.gateway.example"
        } else {
            baseUrl[WellarenEnvironment.DEVELOPMENT] ?: "https://app-sb.gateway.example"
        }
    }

    /**
     * build retrofit instance
     */
    fun build(): Retrofit {
        val clientBuilder = Retrofit.Builder()
            .baseUrl(getUrl(environment))
            .addConverterFactory(GsonConverterFactory.create(GsonProvider.instance))
            .client(wellarenOkHttpClientBuilder.build())
        // Adapter factories are registered in list order, which is the order Retrofit consults
        // them.
        adapters?.forEach {
            clientBuilder.addCallAdapterFactory(it)
        }
        return clientBuilder.build()
    }

    /**
     * Builder
     */
    class Builder(private val context: Context) {

        private var debugMode: Boolean = false
        /**
         * Used unless environment() is called, so an unconfigured builder targets the development
         * URL.
         */
        private var environment: WellarenEnvironment = WellarenEnvironment.DEVELOPMENT
        private var factories: List<CallAdapter.Factory>? = null
        private var interceptors: List<Interceptor>? = null
        private var baseUrl: Map<WellarenEnvironment, String> = mapOf()

        public fun debugMode(debug: Boolean): Builder {
            debugMode = debug
            return this
        }

        public fun environment(env: WellarenEnvironment): Builder {
            environment = env
            return this
        }

        public fun factories(list: List<CallAdapter.Factory>): Builder {
            factories = list
            return this
        }

        public fun interceptors(list: List<Interceptor>): Builder {
            this.interceptors = list
            return this
        }

        public fun baseUrl(url: Map<WellarenEnvironment, String>): Builder {
            baseUrl = url
            return this
        }

        public fun create(): RetrofitService {
            return RetrofitService(context, environment, debugMode, factories, interceptors, baseUrl)
        }
    }

}
