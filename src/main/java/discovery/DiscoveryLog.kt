/*
 * Sends discovery and remote-control events to one SLF4J logger named DiscoveryLog: progress at
 * info, errors at warn and sent commands at debug. Alongside logging, a concurrent set records
 * names passed to logDiscovered and drops keys passed to remove or onRemoteControlLost. Callers on
 * different threads can update it without locking.
 */
package discovery

import org.slf4j.LoggerFactory

/**
 * Log of the set-top-box discovery and remote-control link: what was tried, found, connected and
 * sent. It only writes to the app's log and keeps the boxes it was told are present.
 */
object DiscoveryLog {
    private val log = LoggerFactory.getLogger("DiscoveryLog")
    /**
     * A set, so a box reported twice, even by two discovery methods, is stored once and a single
     * removal of the same string drops it; a removal key that differs from the stored name leaves
     * the entry.
     */
    private val present = java.util.concurrent.ConcurrentHashMap.newKeySet<String>()
    @Volatile private var online = true

    fun onDiscoveryStarted() = log.info("discovery started")
    fun onDiscoveryStopped() = log.info("discovery stopped")
    fun onMethodStarted(method: String) = log.info("discovery {} started", method)
    fun onMethodError(method: String, error: String, detail: String) = log.warn("discovery {} error {}: {}", method, error, detail)
    fun logConnecting(address: String) = log.info("connecting to {}", address)
    fun logDiscovered(method: String, name: String) {
        present.add(name)
        log.info("{} found {}", method, name)
    }
    fun logDiscoveryStatus(method: String, status: String) = log.info("{}: {}", method, status)
    /**
     * The address is logged first even though it is the last parameter: ("ok", "ready", "box1")
     * logs "box1 ok ready".
     */
    fun logConnectionStatus(status: String, detail: String, address: String) = log.info("{} {} {}", address, status, detail)
    fun logOtherStatus(status: String, detail: String) = log.info("{} {}", status, detail)
    /**
     * At debug level, so each sent command is printed only when the logger has debug enabled.
     */
    fun logCommandSent(address: String, command: String) = log.debug("{} <- {}", address, command)
    fun logCommandError(address: String, error: String) = log.warn("{} command error {}", address, error)
    fun remove(key: String) { present.remove(key) }
    fun onRemoteControlLost(id: String) {
        present.remove(id)
        log.info("remote control {} lost", id)
    }
    fun setOnline(online: Boolean) { this.online = online }
}
