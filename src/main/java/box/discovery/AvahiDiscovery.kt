/*
 * Browses the local network over mDNS for "_ws._tcp." services and reports each recognised box to
 * the discovery listener. run() only starts the MdnsDiscoverer, so browsing goes on after it
 * returns until stop() is called. Found services go to the inner handler, which keeps IPv4
 * addresses, maps the service to an StbType and reports its host tagged AVAHI, logging a service
 * it cannot map or one without a host address.
 */
package box.discovery

import android.content.Context
import android.net.nsd.NsdServiceInfo
import box.discovery.BoxDiscoveryManager.DiscoveryListener
import box.discovery.BoxDiscoveryManager.DiscoveryType
import discovery.DiscoveryLog
import java.net.Inet4Address
import java.net.InetAddress
import org.slf4j.LoggerFactory
import mdns.MdnsDiscoverer
import remotecontrol.StbType

class AvahiDiscovery(
	context: Context,
	listener: DiscoveryListener,
) : DiscoveryTask(listener) {
	val type = DiscoveryType.AVAHI

	private val foundListener: ServiceFoundListener =
		AvahiServiceHandler(listener, this)
	/**
	 * Declared after foundListener because properties initialise in order, and the discoverer
	 * needs the handler already built.
	 */
	private val discoverer = MdnsDiscoverer(
		context,
		"_ws._tcp.",
		foundListener
	)

	override fun run() {
		discoverer.startDiscovery()
	}

	fun stop() {
		discoverer.stopDiscovery()
	}

	fun interface ServiceFoundListener {

		fun onServiceFound(
			serviceInfo: NsdServiceInfo,
			address: InetAddress,
		)
	}

	private inner class AvahiServiceHandler(
		private val listener: DiscoveryListener,
		private val discovery: AvahiDiscovery,
	) : ServiceFoundListener {
		override fun onServiceFound(
			serviceInfo: NsdServiceInfo,
			address: InetAddress,
		) {
			// Only IPv4 addresses are reported.
			if (address !is Inet4Address) return

			StbType.fromServiceInfo(serviceInfo)?.let { stb ->
				address.hostAddress?.let { host ->
					listener.onBoxFound(stb, host, discovery.type)
				} ?: DiscoveryLog.onMethodError(
					"avahi",
					"no_host_address",
					serviceInfo.serviceName,
				)
			} ?: DiscoveryLog.onMethodError(
				"avahi",
				"unknown_service_info",
				serviceInfo.serviceName,
			)
		}
	}

	companion object {
		private val log = LoggerFactory.getLogger(AvahiDiscovery::class.java)
	}
}
