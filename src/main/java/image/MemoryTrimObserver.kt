package image

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import loader.ImageLoader
import network.NetworkObserver
import network.NetworkObserverFactory
import network.NoOpNetworkObserver
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Observe the memory trims from system and trims fetcher's pools accordingly
 *
 * NOTE: must be registered by calling [register] method
 */
class MemoryTrimObserver(
        /**
         * WARNING: a weak reference to the observed fetcher must be kept here and not elsewhere, in order
         * to avoid preventing garbage collection of the observed fetcher
         */
        imageLoader: ImageLoader,
        private val context: Context,
        /**
         * When true, it will listen to network changes
         */
        isNetworkObserverEnabled: Boolean,
) : ComponentCallbacks2, NetworkObserver.Listener {

    companion object

    /**
     * Only a weak reference to the loader is held. Every callback that finds it cleared
     * unregisters this observer.
     */
    private val imageLoaderRef = WeakReference(imageLoader)
    private val networkObserver: NetworkObserver = if (isNetworkObserverEnabled) {
        imageLoader.ensureActive()
        NetworkObserverFactory.create(context, this, null)
    } else {
        NoOpNetworkObserver()
    }

    /**
     * Written from network callbacks and read through isOnline on other threads.
     */
    @Volatile
    private var online = networkObserver.isConnected()
    private val stopped = AtomicBoolean(false)

    /**
     * The cached state is updated only while the loader is still reachable.
     */
    override fun onConnectivityChanged(online: Boolean) {
        val imageLoader = imageLoaderRef.get()
        if (imageLoader != null) {
            imageLoader.ensureActive()
            this.online = online
        } else {
            unregister()
        }
    }

    fun isOnline(): Boolean = this.online

    fun register() {
        context.registerComponentCallbacks(this)
    }

    fun unregister() {
        // getAndSet makes sure that repeated or concurrent calls unregister and shut down only
        // once.
        if (stopped.getAndSet(true)) {
            return
        }

        context.unregisterComponentCallbacks(this)
        networkObserver.shutdown()
    }

    /**
     * Overrides from ComponentCallbacks
     */

    override fun onConfigurationChanged(newConfig: Configuration) {
        val imageLoader = imageLoaderRef.get()
        if (imageLoader == null) {
            unregister()
        }
    }

    override fun onLowMemory() {
        // A low memory event is equivalent to calling TRIM_MEMORY_COMPLETE
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
    }

    override fun onTrimMemory(level: Int) {
        val imageLoader = imageLoaderRef.get()
        if (imageLoader != null) {
            imageLoader.ensureActive()
            imageLoader.trimMemory(level)
        } else {
            unregister()
        }
    }
}
