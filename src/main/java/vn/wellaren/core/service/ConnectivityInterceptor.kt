/*
 * Stops requests from leaving the device when no usable network is active. intercept calls
 * isOnline, which maps the active network to a code through getConnectionType. When that code is
 * 0, intercept throws NetworkUnavailableException instead of proceeding.
 */
package vn.wellaren.core.service

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import vn.wellaren.model.NetworkUnavailableException

internal class ConnectivityInterceptor(private val context: Context) : Interceptor {

    /**
     * Checks transports in the order cellular, wifi, VPN and keeps the first match, so a network
     * reporting both cellular and VPN transports yields 1, not 3.
     */
    @SuppressLint("ObsoleteSdkInt", "MissingPermission")
    private fun getConnectionType(context: Context): Int {
        var result = 0 // Returns connection type. 0: none; 1: mobile data; 2: wifi; 3: vpn
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                // Null capabilities, as with no active network, leave the result at 0.
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        result = 1
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        result = 2
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        result = 3
                    }
                }
            }
        } else {
            if (connectivityManager != null) {
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo != null) {
                    when {
                        networkInfo.type == ConnectivityManager.TYPE_MOBILE -> result = 1
                        networkInfo.type == ConnectivityManager.TYPE_WIFI -> result = 2
                        networkInfo.type == ConnectivityManager.TYPE_VPN -> result = 3
                    }
                }
            }
        }
        // Any transport or type other than these three, ethernet for example, leaves 0, and
        // isOnline then treats the device as offline.
        return result
    }

    @SuppressLint("MissingPermission")
    private fun isOnline(): Boolean {
        return getConnectionType(context) != 0
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The check runs before chain.proceed, so an offline call fails without any request being
        // sent.
        if (!isOnline()) {
            throw NetworkUnavailableException
        }
        return chain.proceed(chain.request())
    }
}
