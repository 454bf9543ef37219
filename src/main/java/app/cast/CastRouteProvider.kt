/*
 * Exposes a single disabled helper route to the media router each time discovery is requested with
 * a selector. The route always keeps the same id, device type 100 and the companion's category
 * filter. Only its description changes, switching between a discovery-in-progress text and a
 * no-device-in-range text according to helpRoutePublished. No route controller is ever created, so
 * the route can be listed but not driven.
 */
package app.cast

import android.content.Context
import android.content.IntentFilter
import androidx.mediarouter.media.MediaRouteDescriptor
import androidx.mediarouter.media.MediaRouteDiscoveryRequest
import androidx.mediarouter.media.MediaRouteProvider
import androidx.mediarouter.media.MediaRouteProviderDescriptor
import androidx.mediarouter.media.MediaRouter
import app.glide.StringResources
import org.slf4j.LoggerFactory

class CastRouteProvider(context: Context) : MediaRouteProvider(context) {

    override fun onCreateRouteController(routeId: String): RouteController? = null

    /**
     * Decides which description the next publishRoutes call uses. It becomes true only after the
     * router reports a route of device type 100.
     */
    private var helpRoutePublished = false

    override fun onDiscoveryRequestChanged(request: MediaRouteDiscoveryRequest?) {
        // A null request, or one without a selector, publishes nothing and leaves the current
        // descriptor in place.
        if (request?.selector != null) {
            publishRoutes()
        }
    }

    private fun publishRoutes() {
        val router = MediaRouter.getInstance(context)

        if (!helpRoutePublished) {
            val helperRouteDescriptor = MediaRouteDescriptor.Builder(
                "CAST_HELP_ID",
                context.getString(StringResources.CAST_HELP_ROUTE_NAME)
            )
                .setDescription("CAST_DISCOVERY_IN_PROGRESS")
                .setEnabled(false)
                .setDeviceType(100)
                .addControlFilters(helpFilters)
                .build()

            val providerDescriptor = MediaRouteProviderDescriptor.Builder()
                .addRoute(helperRouteDescriptor)
                .build()

            // The flag stays false while the router lists no type-100 route, so the next call
            // publishes the in-progress text again instead of switching.
            setDescriptor(providerDescriptor)
            // Only mark as published once a route with the help route's device type is known to the router
            val routeInfo = router.routes.firstOrNull {
                it.deviceType == 100
            }
                ?: return

            helpRoutePublished = true
        } else {
            // Clearing the flag makes successive calls alternate: after the no-device text, the
            // next call tries the in-progress text again.
            helpRoutePublished = false
            val helperRouteDescriptor = MediaRouteDescriptor.Builder(
                "CAST_HELP_ID",
                context.getString(StringResources.CAST_HELP_ROUTE_NAME)
            )
                .setDescription(
                    "NO_CAST_DEVICE_IN_RANGE"
                )
                .setEnabled(false)
                .setDeviceType(100)
                .addControlFilters(helpFilters)
                .build()

            val providerDescriptor = MediaRouteProviderDescriptor.Builder()
                .addRoute(helperRouteDescriptor)
                .build()

            setDescriptor(providerDescriptor)
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(CastRouteProvider::class.java)

        /**
         * Shared by every instance, this holds the one control category that the helper route
         * advertises.
         */
        private var helpFilters: List<IntentFilter> = listOf(
            IntentFilter().also { filter ->
                filter.addCategory("CAST_HELP_CATEGORY")
            }
        )
    }
}
