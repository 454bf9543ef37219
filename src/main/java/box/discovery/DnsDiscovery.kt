/*
 * Resolves the fixed name "websocket.labox" through the system resolver and, if the address is
 * site-local, reports that host as a LABOX box tagged DNS. A public result is dropped silently,
 * and a failed lookup is logged with the exception's class name and yields no report.
 */
package box.discovery

import box.discovery.BoxDiscoveryManager.DiscoveryListener
import box.discovery.BoxDiscoveryManager.DiscoveryType
import discovery.DiscoveryLog
import java.net.InetAddress
import java.net.UnknownHostException
import org.slf4j.LoggerFactory
import remotecontrol.StbType

class DnsDiscovery(listener: DiscoveryListener) :
	DiscoveryTask(listener) {
	val type = DiscoveryType.DNS

	override fun run() {
		DiscoveryLog.onMethodStarted("dns")
		lookupHost()?.let { addr ->
			if (addr.isSiteLocalAddress) {
				addr.hostAddress?.let { host ->
					listener.onBoxFound(StbType.LABOX, host, type)
				}
			}
		}
	}

	private fun lookupHost(): InetAddress? =
		try {
			InetAddress.getByName("websocket.labox")
		} catch (e: UnknownHostException) {
			DiscoveryLog.onMethodError(
				"dns",
				"lookup_exception_${e::class.java.simpleName}",
				"$e",
			)
			null
		}

	companion object {
		private val log = LoggerFactory.getLogger(DnsDiscovery::class.java)
	}
}
