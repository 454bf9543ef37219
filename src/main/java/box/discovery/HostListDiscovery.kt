/*
 * Asks a HostScanner for its list of hosts and reports every entry, with its own StbType and host,
 * tagged GET_HOST_LIST. The scanner is created lazily on first run.
 */
package box.discovery

import box.discovery.BoxDiscoveryManager.DiscoveryListener
import box.discovery.BoxDiscoveryManager.DiscoveryType
import discovery.DiscoveryLog
import hostscan.HostScanner
import org.slf4j.LoggerFactory

class HostListDiscovery(listener: DiscoveryListener) :
	DiscoveryTask(listener) {

	private val scanner: HostScanner by lazy {
		HostScanner()
	}

	override fun run() {
		val hosts: Iterable<HostScanner.HostEntry> = try {
			scanner.scanHosts()
		} catch (e: Exception) {
			if (listener.shouldContinue()) {
				DiscoveryLog.onMethodError(
					"getHostList",
					"scan_exception",
					"$e",
				)
			}
			// A scan failure yields no reports; it is logged only while the listener's
			// shouldContinue() is true.
			emptyList()
		}
		hosts.forEach { entry ->
			listener.onBoxFound(
				entry.stbType,
				entry.host,
				DiscoveryType.GET_HOST_LIST,
			)
		}
	}

	companion object {
		private val log = LoggerFactory.getLogger(HostListDiscovery::class.java)
	}
}
