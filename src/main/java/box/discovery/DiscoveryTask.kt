package box.discovery

import box.discovery.BoxDiscoveryManager.DiscoveryListener

/**
 * Base class for the discovery tasks run by [BoxDiscoveryManager].
 */
abstract class DiscoveryTask(
	protected val listener: DiscoveryListener
) : Runnable
