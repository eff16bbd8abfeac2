/*
 * Holds one X509 trust manager taken from the platform's default trust manager factory, created
 * once when the object is first used. trust() installs an SSL context backed by that same manager
 * into an OkHttp builder and returns the builder for chaining.
 */
package vn.wellaren.core.service

import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

internal object TrustManager {

    val instance: X509TrustManager
        get() = trustManager


    private val trustManager: X509TrustManager =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
            // A null KeyStore makes the factory use the platform default trust store; first()
            // throws if no X509 manager is returned.
            init(null as KeyStore?)
            trustManagers.filterIsInstance<X509TrustManager>().first()
        }

    fun trust(clientBuilder: OkHttpClient.Builder): OkHttpClient.Builder {
        // Create an ssl socket factory with the platform's default trust manager
        val trustManager = arrayOf<javax.net.ssl.TrustManager>(instance)

        val sslContext = SSLContext.getInstance("SSL")
        sslContext.init(null, trustManager, SecureRandom())

        // The same manager is passed alongside the socket factory so OkHttp can build its
        // certificate checks from it.
        clientBuilder.sslSocketFactory(sslContext.socketFactory, instance)

        return clientBuilder
    }
}
