/*
 * Stand-in for the Android host's provider start-up and service binding, which Robolectric (the
 * app's host here) leaves out. The start calls it before the launcher is launched: the content
 * providers that the manifest declares are created and started (androidx.startup's
 * InitializationProvider among them), and a bindService to a service that the manifest declares
 * creates that service and binds it through its own onBind, handing its binder to the caller
 * (Robolectric's real-service binding). With them, two more things a device does: its Wi-Fi (the
 * local network where the box stand-ins are) is reported to each callback registered for it
 * (ShadowWifi, in the start's shadows), and its display's frames come at the refresh rate as time
 * passes, where Robolectric runs a frame at once on each request: a Compose popup (the top bar's
 * box menu) asks for a frame on every frame while it is open, so the main looper never went idle
 * and the run hung.
 */
package standin

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowNetwork

object AndroidHost {

    /** Does the host's part for [app], before its first activity starts. */
    fun start(app: Application) {
        System.setProperty("robolectric.bindRealServices", "true")
        ShadowChoreographer.setPaused(true)
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    /** The device is on Wi-Fi: a callback registered for Wi-Fi hears at once that it is available. */
    @Implements(ConnectivityManager::class)
    class ShadowWifi : ShadowConnectivityManager() {
        @Implementation
        override fun registerNetworkCallback(request: NetworkRequest, callback: ConnectivityManager.NetworkCallback, handler: Handler?) {
            super.registerNetworkCallback(request, callback, handler)
            if (request.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                Handler(handler?.looper ?: Looper.getMainLooper()).post {
                    callback.onAvailable(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI))
                }
            }
        }
    }
}
