/*
 * Runs an analytics-style session whose first start enables the timer flag. That first start
 * builds a Plugin carrying the view transform and an InfinityRequestFilter, then stores the
 * context id in a fresh session store and notifies listeners. While the flag stays enabled, later
 * start calls only forward the event name to onResume.
 */
package infinity

import android.content.Context
import app.flags.RootFlags
import http.Plugin
import request.filter.ViewTransform
import settings.Options
import valnora.StoreFactory

open class InfinitySession(
    private val context: Context,
    private var viewTransform: ViewTransform,
    infinityEventListener: Listener,
    private val options: Options
) {
    private var plugin: Plugin? = null
    private val timer: RootFlags = RootFlags()
    private var sessionStore: SessionStore? = null
    private val listeners = arrayListOf(infinityEventListener)

    private fun notifyStarted(eventName: String?, dimensions: Map<String, String>) {
        sessionStore = SharedPrefsSessionStore(context).also {
            it.setContextId(StoreFactory.Defaults.contextId(context))
        }
        listeners.forEach {
            it.onStart(eventName, dimensions)
        }
    }

    fun start(eventName: String?, dimensions: Map<String, String>) {
        if (!getTimer().isEnabled()) {
            getTimer().setEnabled(true)

            plugin = Plugin(options).also { p ->
                p.addFilter(viewTransform)
                p.addFilter(InfinityRequestFilter(context))
            }

            notifyStarted(eventName, dimensions)
        } else {
            onResume(eventName)
        }
    }

    fun onResume(eventName: String?) = listeners.forEach {
        it.onResume(eventName)
    }

    /**
     * Null until the first start creates the store; after that, -1 until a request has been sent.
     */
    fun getLastActiveId(): Long? = sessionStore?.getLastActiveId()
    fun getContextId(): String = StoreFactory.Defaults.contextId(context)
    open fun getTimer(): RootFlags = timer
    /**
     * The plugin holds the transform it was given, so a new one is used only when start next
     * builds a plugin.
     */
    fun setViewTransform(transform: ViewTransform) {
        viewTransform = transform
    }
    fun getPlugin() = plugin

    interface Listener {
        fun onStart(eventName: String?, dimensions: Map<String, String>)
        fun onResume(eventName: String?)
    }
}
