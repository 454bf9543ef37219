/*
 * Runs DNS, mDNS and host-list discovery side by side, each on its own thread, all reporting to
 * one listener. startDiscovery builds fresh tasks, stores them and starts their threads.
 * stopDiscovery interrupts the threads, stops the mDNS browse and clears the tasks, and isActive
 * reports whether any task is still held.
 */
package box.discovery

import android.content.Context
import discovery.DiscoveryLog
import org.slf4j.LoggerFactory
import remotecontrol.StbType

/**
 * Manages the DNS, mDNS and host list discovery threads.
 */
class BoxDiscoveryManager(
	private val context: Context,
) {
	private var dnsDiscovery: DnsDiscovery? = null
	private var avahiDiscovery: AvahiDiscovery? = null
	private var hostListDiscovery: HostListDiscovery? = null

	private var dnsThread: Thread? = null
	private var avahiThread: Thread? = null
	private var hostListThread: Thread? = null

	fun isActive() =
		dnsDiscovery != null
			|| avahiDiscovery != null
			|| hostListDiscovery != null

	fun startDiscovery(boxDiscoveryListener: DiscoveryListener) {
		DiscoveryLog.onDiscoveryStarted()
		// Stops a browse left over from an earlier start before its reference is overwritten.
		avahiDiscovery?.stop()
		val dnsTask = DnsDiscovery(boxDiscoveryListener)
		val avahiTask = AvahiDiscovery(context, boxDiscoveryListener)
		val hostListTask = HostListDiscovery(boxDiscoveryListener)

		dnsDiscovery = dnsTask
		avahiDiscovery = avahiTask
		hostListDiscovery = hostListTask

		dnsThread = Thread(dnsTask)
		avahiThread = Thread(avahiTask)
		hostListThread = Thread(hostListTask)

		dnsThread!!.start()
		avahiThread!!.start()
		hostListThread!!.start()
	}

	fun stopDiscovery() {
		if (isActive()) {
			DiscoveryLog.onDiscoveryStopped()
			dnsThread?.interrupt()
			avahiThread?.interrupt()
			hostListThread?.interrupt()
			// AvahiDiscovery.run() only starts the browse, so interrupting its thread is not
			// enough; stop() ends it.
			avahiDiscovery?.stop()
			dnsDiscovery = null
			avahiDiscovery = null
			hostListDiscovery = null
		}
	}

	/**
	 * Callback invoked when a box is found.
	 */
	interface DiscoveryListener {

		fun onBoxFound(
			serviceType: StbType,
			host: String,
			discoveryType: DiscoveryType,
		)

		/**
		 * HostListDiscovery checks this only to decide whether to log a scan failure.
		 */
		fun shouldContinue(): Boolean
	}

	/**
	 * An enum to distinguish between different discovery types
	 */
	enum class DiscoveryType {
		DNS,
		AVAHI,
		GET_HOST_LIST,
	}

	companion object {
		private val log = LoggerFactory.getLogger(BoxDiscoveryManager::class.java)
	}
}
