/*
 * Watches Wi-Fi connectivity through a ConnectivityManager callback and forwards each change to
 * registered NetworkListener objects. startMonitoring registers the callback and stopMonitoring
 * unregisters it, so a later start can register afresh. Every change passes through
 * dispatchConnectionChanged, which records the state in connected and then calls each listener.
 */
package app.settings

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import app.crypto.NetworkInfoHelper
import java.util.concurrent.CopyOnWriteArrayList
import org.slf4j.LoggerFactory

class NetworkMonitor(val app: Application) {
    companion object {
        private val LOG = LoggerFactory.getLogger(NetworkMonitor::class.java)
    }

    private var connected = false

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Copy-on-write, so dispatch iterates a snapshot and listeners may add or remove themselves
     * during a callback without a ConcurrentModificationException.
     */
    private val listeners = CopyOnWriteArrayList<NetworkListener>()

    fun addListener(listener: NetworkListener) {
        this.listeners.add(listener)
    }

    fun removeListener(listener: NetworkListener) {
        this.listeners.remove(listener)
    }

    /**
     * Defaults apply to disconnects: ssid "UNKNOWN", signal -1. Every listener is called on each
     * dispatch, even when the state did not change.
     */
    private fun dispatchConnectionChanged(connected: Boolean, ssid: String = "UNKNOWN", signal: Int = -1) {
        this.connected = connected
        for (listener in listeners) {
            if (connected) {
                listener.onConnected(ssid, signal)
            } else {
                listener.onDisconnected()
            }
        }
    }

    fun startMonitoring() {
        // A second start while a callback is registered does nothing.
        if (null == networkCallback) {
            val connected = NetworkInfoHelper.isWifiConnected(this.app)
            // Only a drop from connected to not connected is sent here; an available Wi-Fi network
            // is reported by the registered callback through onAvailable.
            if (!connected && this.connected) {
                dispatchConnectionChanged(connected)
            }
            networkCallback = object : ConnectivityManager.NetworkCallback() {

                private fun getSignalLevel(wifiManager: WifiManager): Int {
                    // Buckets the RSSI into 10 levels, giving a signal from 0 to 9.
                    return WifiManager.calculateSignalLevel(wifiManager.connectionInfo.rssi, 10)
                }

                private fun getSsid(wifiManager: WifiManager): String {
                    val ssid = wifiManager.connectionInfo.ssid
                    // The platform reports "<unknown ssid>" when the SSID is withheld from the
                    // app; it maps to the same "UNKNOWN" used for disconnects, while other SSIDs
                    // pass through unchanged.
                    if (ssid.contains("<unknown ssid>")) {
                        return "UNKNOWN"
                    }
                    return ssid
                }

                override fun onAvailable(network: Network) {
                    val wifiManager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    dispatchConnectionChanged(true, getSsid(wifiManager), getSignalLevel(wifiManager))
                }

                override fun onLost(network: Network) {
                    dispatchConnectionChanged(false)
                }

                override fun onUnavailable() {
                    dispatchConnectionChanged(false)
                }
            }
            val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The request is limited to Wi-Fi transport, so changes on other networks such as
            // mobile data never reach listeners.
            connectivityManager.registerNetworkCallback(NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), this.networkCallback!!)
        }
    }

    fun stopMonitoring() {
        if (null != networkCallback) {
            val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.unregisterNetworkCallback(this.networkCallback!!)
            // Cleared so startMonitoring can register a new callback.
            networkCallback = null
        }
    }

    interface NetworkListener {
        fun onConnected(ssid: String, signal: Int)

        fun onDisconnected()
    }
}
