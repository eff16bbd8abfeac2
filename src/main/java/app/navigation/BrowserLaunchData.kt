/*
 * Keeps a Custom Tabs connection to one browser package for an activity and a URI, so that a later
 * launch of that URI can be prepared ahead of time. Construction starts the bind at once. When the
 * service connects, the connection stores the client and replays any warmup or prefetch that
 * callers flagged as pending before then. getSession builds a session lazily from the stored
 * client. If the activity is a LifecycleOwner, the bind is released on ON_DESTROY.
 */
package app.navigation

import android.app.Activity
import android.content.ComponentName
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Binds the Custom Tabs service of the browser package on construction, and unbinds it when the
 * activity is destroyed. client and session stay null until onCustomTabsServiceConnected runs.
 */
internal class BrowserLaunchData(
    val activity: Activity,
    val uri: Uri,
) {
    /**
     * Ignores every navigation event; it exists only so that newSession has a callback to receive.
     */
    class NavigationCallback : CustomTabsCallback() {
        override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
        }
    }

    private val packageName = "com.android.chrome"
    private var connection: CustomTabsServiceConnection? = null
    internal var client: CustomTabsClient? = null
    internal var session: CustomTabsSession? = null

    /**
     * Set by callers before the service has connected; onCustomTabsServiceConnected clears it and
     * calls warmup once the client arrives.
     */
    var warmupPending = false
    /**
     * Set by callers to ask for a prefetch of uri; it is honoured in onCustomTabsServiceConnected,
     * which clears it and calls mayLaunchUrl through a fresh session.
     */
    var mayLaunchPending = false

    init {
        bindService()
    }

    private fun bindService() {
        // Skips rebinding once a client is already held; init calls this only once anyway.
        if (client != null) return
        connection =
            object : CustomTabsServiceConnection() {
                override fun onCustomTabsServiceConnected(
                    name: ComponentName,
                    client: CustomTabsClient
                ) {
                    this@BrowserLaunchData.client = client
                    if (warmupPending) {
                        if (client != null) {
                            // The flag is cleared before warmup, so a later reconnect does not
                            // warm the browser up again.
                            warmupPending = false
                            client.warmup(0L)
                        } else {
                            warmupPending = true
                        }
                    }
                    if (mayLaunchPending) {
                        // Runs after the client field was assigned above, so getSession creates
                        // and caches a new session instead of returning null.
                        val session = getSession()
                        if (this@BrowserLaunchData.client != null) {
                            mayLaunchPending = false
                            // Prefetches the stored uri with no extras and no list of other likely
                            // URLs.
                            session!!.mayLaunchUrl(uri, null, null)
                        } else {
                            mayLaunchPending = true
                        }
                    }
                }

                override fun onServiceDisconnected(componentName: ComponentName) {
                    // This assigns the outer client field, because the connection object has no
                    // client member of its own; the next getSession then also drops the cached
                    // session.
                    client = null
                }
            }

        // A failed bind leaves connection null, so the destroy observer below has nothing to
        // unbind; the observer is still added in either case.
        if (!CustomTabsClient.bindCustomTabsService(activity, packageName, connection!!))
            connection = null
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) connection?.let { activity.unbindService(it) }
        })
    }

    /**
     * Returns null while no client is held and also clears any stale session; otherwise it creates
     * one session on the first call and returns the same object on later calls.
     */
    fun getSession(): CustomTabsSession? {
        if (client == null) {
            session = null
        } else if (session == null) {
            session = client!!.newSession(
                NavigationCallback()
            )
        }
        return session
    }
}
