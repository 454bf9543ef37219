/*
 * Media route chooser dialog that swaps in the app's own layout, shows a searching or no-device
 * hint based on the current routes, and trims the route list in place. Routes that onFilterRoute
 * rejects are dropped. So are later entries whose IDs match an earlier entry once
 * normalizeCastRouteId strips a persistent prefix. The close button dismisses the dialog and then
 * calls onReady on the hosting activity.
 */
package app.cast

import android.content.Context
import android.view.View
import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.media.MediaRouter
import app.extension.makeGone
import app.extension.makeVisible
import app.glide.Ids
import app.glide.LayoutResources
import app.parc.request.activity
import com.welvelia.android.gen8.core.Gen8BaseActivity
import com.welvelia.android.gen8.core.Gen8MainActivity
import org.slf4j.LoggerFactory

class CastRouteChooserDialog(context: Context, theme: Int) : MediaRouteChooserDialog(context, theme) {

    private var closeButton: View? = null

    override fun setContentView(layoutResID: Int) {
        // The passed layoutResID is ignored and the app layout is always used, so the close button
        // must be looked up after this inflation.
        super.setContentView(LayoutResources.castRouteChooserDialog)

        closeButton = findViewById(Ids.castClose)
        closeButton?.setOnClickListener { v ->
            onCloseClick(v)
        }
    }

    override fun onFilterRoutes(routes: List<MediaRouter.RouteInfo?>) {
        var someCastRouteFound = false
        var someDiscoveryFound = false
        for (route in routes) {
            // A route with deviceType 100 never counts as a found device; it counts only as a
            // discovery marker when its description matches below.
            if (route != null && onFilterRoute(route) && route.deviceType != 100) {
                someCastRouteFound = true
            }
            if (route != null && route.deviceType == 100 && route.description == "CAST_DISCOVERY_IN_PROGRESS") {
                someDiscoveryFound = true
            }
        }
        when {
            // Branch order sets priority: a found route hides both hints even while discovery is
            // reported, and the no-device hint shows only when neither flag is set.
            someCastRouteFound -> {
                findViewById<View>(Ids.castSearching)?.makeGone()
                findViewById<View>(Ids.castNoDevice)?.makeGone()
            }
            someDiscoveryFound -> {
                findViewById<View>(Ids.castSearching)?.makeVisible()
                findViewById<View>(Ids.castNoDevice)?.makeGone()
            }
            else -> {
                findViewById<View>(Ids.castSearching)?.makeGone()
                findViewById<View>(Ids.castNoDevice)?.makeVisible()
            }
        }

        (routes.size - 1 downTo 0).forEach {
            // Walking from the last index down keeps removeAt from shifting entries not yet
            // visited.
            routes[it]?.apply {
                when {
                    // The filter includes this route itself, so a size above one means a
                    // duplicate. With a prefixed "abc" route at index 0 and a plain "abc" at index
                    // 2, index 2 is removed first; index 0 then matches only itself and stays.
                    onFilterRoute(this) -> {
                        // search for an already present similar route by removing the persistent prefixes
                        val routeWithSameNormalizedId = routes.filter { route ->
                            id.normalizeCastRouteId() == route?.id?.normalizeCastRouteId()
                        }

                        // remove the current routeInfo if one of similar has been found
                        if (routeWithSameNormalizedId.size > 1) {
                            (routes as MutableList<MediaRouter.RouteInfo?>).removeAt(it)
                        }
                    }
                    else -> (routes as MutableList<MediaRouter.RouteInfo?>).removeAt(it)
                }
            }
        }
    }

    private fun onCloseClick(@Suppress("UNUSED_PARAMETER") view: View) {
        dismiss()

        val activity = context.activity
        when {
            // Gen8BaseActivity is tested first, so an activity matching both types gets only that
            // onReady call.
            activity is Gen8BaseActivity -> {
                (context.activity as Gen8BaseActivity).onReady()
            }
            activity is Gen8MainActivity -> {
                (context.activity as Gen8MainActivity).onReady()
            }
        }
    }

    companion object {

        private val LOG = LoggerFactory.getLogger(CastRouteChooserDialog::class.java)
    }
}
