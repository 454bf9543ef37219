/*
 * Runs one NsdManager discovery session for one service type: each found service is resolved on
 * its own and reaches the listener only when it has a host. startDiscovery first stops the session
 * it holds, and failures of start, stop and resolve are logged at debug level.
 */
package mdns

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import box.discovery.AvahiDiscovery
import org.slf4j.LoggerFactory

/**
 * mDNS discovery of one service type through Android's NsdManager: each service found is resolved
 * and handed, with its address, to the listener.
 */
class MdnsDiscoverer(
    context: Context,
    private val serviceType: String,
    private val listener: AvahiDiscovery.ServiceFoundListener,
) {
    /**
     * Null when the system gives no NsdManager; then startDiscovery returns at once and
     * stopDiscovery never finds a listener.
     */
    private val nsdManager = context.applicationContext.getSystemService(Context.NSD_SERVICE) as? NsdManager
    /**
     * Volatile so a stop on another thread sees the listener set by start.
     */
    @Volatile private var discoveryListener: NsdManager.DiscoveryListener? = null

    fun startDiscovery() {
        val manager = nsdManager ?: return
        // A repeated start ends the earlier session first, so it is not left registered.
        stopDiscovery()
        try {
            val discovery = object : NsdManager.DiscoveryListener {
                override fun onServiceFound(serviceInfo: NsdServiceInfo) {
                    manager.resolveService(serviceInfo, object : NsdManager.ResolveListener {
                        override fun onServiceResolved(resolved: NsdServiceInfo) {
                            // A resolved service without a host is dropped.
                            resolved.host?.let { listener.onServiceFound(resolved, it) }
                        }
                        override fun onResolveFailed(info: NsdServiceInfo, errorCode: Int) {
                            log.debug("resolve failed {} {}", info.serviceName, errorCode)
                        }
                    })
                }
                override fun onStartDiscoveryFailed(type: String, errorCode: Int) {
                    log.debug("mDNS discovery failed {}", errorCode)
                }
                override fun onStopDiscoveryFailed(type: String, errorCode: Int) {}
                override fun onDiscoveryStarted(type: String) {}
                override fun onDiscoveryStopped(type: String) {}
                override fun onServiceLost(serviceInfo: NsdServiceInfo) {}
            }
            manager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discovery)
            // Stored only after discoverServices returned, so a start that throws leaves nothing
            // for stop to unregister.
            discoveryListener = discovery
        } catch (e: RuntimeException) {
            log.debug("mDNS discovery unavailable", e)
        }
    }

    fun stopDiscovery() {
        val discovery = discoveryListener ?: return
        // Cleared before the stop call, so a stop that throws is not tried again with the same
        // listener.
        discoveryListener = null
        try {
            nsdManager?.stopServiceDiscovery(discovery)
        } catch (e: RuntimeException) {
            log.debug("mDNS discovery stop failed", e)
        }
    }

    companion object {
        private val log = LoggerFactory.getLogger(MdnsDiscoverer::class.java)
    }
}
