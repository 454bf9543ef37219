/*
 * Stand-in for a Cast session (Google's Cast framework, play-services-cast-framework), whose runtime
 * (Play services) and receiver device these machines lack: the app's shared CastContext, whose
 * route selector the Cast buttons show, one receiver route published to the media router, and a
 * session manager whose current session, once that route is picked, is on a receiver whose media
 * client keeps each load the app sends (the MediaInfo and its customData) and answers it as done.
 */
package standin

import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import androidx.mediarouter.media.MediaRouteDescriptor
import androidx.mediarouter.media.MediaRouteDiscoveryRequest
import androidx.mediarouter.media.MediaRouteProvider
import androidx.mediarouter.media.MediaRouteProviderDescriptor
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.PendingResults
import com.google.android.gms.common.api.Status
import org.json.JSONObject
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

object CastStandIn {

    /** What the app loaded on the receiver, in order. */
    val loads = CopyOnWriteArrayList<MediaLoadRequestData>()

    /** The media-route category of the stand-in receiver. */
    const val CATEGORY = "standin.CAST"
    const val RECEIVER = "Stand-in TV"

    /** Whether the session is connected (the receiver picked). */
    @Volatile
    var connected = false

    /**
     * Gives the app the shared CastContext, with no session connected yet, and publishes the
     * receiver's route; picking it connects the session (main thread).
     */
    fun install(context: Context) = apply {
        val castContext = allocate(CastContext::class.java)
        CastContext::class.java.declaredFields.single { it.type == SessionManager::class.java }.apply { isAccessible = true }
            .set(castContext, Manager(context.applicationContext))
        // the context's merged route selector: the stand-in receiver's category
        val selector = CastContext::class.java.declaredFields.single { it.type.simpleName == "zzaj" }.apply { isAccessible = true }
        selector.set(castContext, Proxy.newProxyInstance(selector.type.classLoader, arrayOf(selector.type)) { _, method, _ ->
            if (method.returnType == Bundle::class.java) MediaRouteSelector.Builder().addControlCategory(CATEGORY).build().asBundle() else null
        })
        sharedInstance().set(null, castContext)
        MediaRouter.getInstance(context).addProvider(Routes(context).also { routes = it })
    }

    private var routes: Routes? = null

    /** The receiver on the network, as the media router finds it. */
    private class Routes(context: Context) : MediaRouteProvider(context) {
        init {
            publish(false)
        }

        /** An active scan (the Cast dialog open) finds the receiver ready. */
        override fun onDiscoveryRequestChanged(request: MediaRouteDiscoveryRequest?) = publish(request?.isActiveScan == true)

        private fun publish(scanned: Boolean) {
            descriptor = MediaRouteProviderDescriptor.Builder().addRoute(
                MediaRouteDescriptor.Builder(RECEIVER, RECEIVER)
                    .setDescription(if (scanned) "Ready" else null)
                    .addControlFilter(IntentFilter().apply { addCategory(CATEGORY) })
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .build()
            ).build()
        }

        override fun onCreateRouteController(routeId: String) = object : RouteController() {
            override fun onSelect() = connect().let { }
            override fun onUnselect() {
                connected = false
            }
        }
    }

    fun uninstall() {
        routes?.let { MediaRouter.getInstance(it.context).removeProvider(it) }
        sharedInstance().set(null, null)
        connected = false
        loads.clear()
    }

    private fun connect() = apply { connected = true }

    private class Manager(context: Context) : SessionManager(null, context) {
        override fun getCurrentCastSession(): CastSession? = if (connected) allocate(Session::class.java) else null
        override fun getCurrentSession() = currentCastSession
        override fun startSession(intent: android.content.Intent) = connect().let { }
        override fun endCurrentSession(stopCasting: Boolean) {
            connected = false
        }
    }

    private class Session : CastSession(null, null, null, null, null, null) {
        override fun getRemoteMediaClient(): RemoteMediaClient = allocate(Receiver::class.java)
        override fun getCastDevice() = null
        override fun isConnected() = connected
        override fun isConnecting() = false
    }

    /** The receiver's media channel. */
    private class Receiver : RemoteMediaClient(null) {
        override fun load(request: MediaLoadRequestData): PendingResult<MediaChannelResult> {
            loads.add(request)
            return PendingResults.immediatePendingResult(object : MediaChannelResult {
                override fun getStatus() = Status.RESULT_SUCCESS
                override fun getCustomData(): JSONObject? = null
                override fun getMediaError() = null
            })
        }

        override fun getMediaInfo(): MediaInfo? = loads.lastOrNull()?.mediaInfo
        override fun isPlaying() = loads.isNotEmpty()
        override fun isBuffering() = false
        override fun isPaused() = false
    }

    private fun sharedInstance() =
        CastContext::class.java.declaredFields.single { it.type == CastContext::class.java }.apply { isAccessible = true }

    /** An instance of a Cast framework class whose constructor needs the Play services runtime. */
    private fun <T> allocate(type: Class<T>): T {
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        @Suppress("UNCHECKED_CAST")
        return unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, type) as T
    }
}
