/*
 * Stand-in for the Android host's provider start-up and service binding, which Robolectric (the
 * app's host here) leaves out. The start calls it before the launcher is launched: the content
 * providers that the manifest declares are created and started (androidx.startup's
 * InitializationProvider among them), and a bindService to a service that the manifest declares
 * creates that service and binds it through its own onBind, handing its binder to the caller
 * (Robolectric's real-service binding); a service that the manifest declares, started by the app,
 * is created once and handed each start through its own onStartCommand, where Robolectric only
 * records the start (ShadowStartedServices, in the start's shadows). With them, more things a device
 * does: its Wi-Fi (the local network where the box stand-ins are) is its active network, reaching
 * the internet unmetered, and is reported to each callback registered for it (ShadowWifi, in the
 * start's shadows), and its display's frames come at the refresh rate as time
 * passes, where Robolectric runs a frame at once on each request: a Compose popup (the top bar's
 * box menu) asks for a frame on every frame while it is open, so the main looper never went idle
 * and the run hung; and a SurfaceView in a window gets its surface from the display, as the
 * compositor gives it (ShadowDisplaySurface, in the start's shadows), where Robolectric's never has
 * one, so the player rendered no video frame (the live session starts on the first one); and its
 * storage is this machine's disk: StatFs gives the figures of the disk that holds the path asked
 * (ShadowStorage, in the start's shadows), where Robolectric's gives zeros for a path it wasn't told.
 */
package standin

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.graphics.Rect
import android.media.ImageReader
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowSurfaceView
import java.io.File

object AndroidHost {

    /** Does the host's part for [app], before its first activity starts. */
    fun start(app: Application) {
        // the process name Android gives the application (the manifest's process, else the package
        // name), which Robolectric leaves null: WorkManager runs its work in that process only
        app.applicationInfo.processName = app.applicationInfo.processName ?: app.packageName
        System.setProperty("robolectric.bindRealServices", "true")
        ShadowChoreographer.setPaused(true)
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        Shadows.shadowOf(wifi).apply {
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_METERED).forEach(::addCapability)
        }
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
    }

    /** The services started, by class, each created at its first start. */
    private val started = mutableMapOf<String, ServiceController<*>>()

    @Implements(className = ShadowContextImpl.CLASS_NAME)
    class ShadowStartedServices : ShadowContextImpl() {
        @Implementation
        override fun startService(service: Intent): ComponentName? = super.startService(service).also { deliver(service) }

        @Implementation
        override fun startForegroundService(service: Intent): ComponentName? = super.startForegroundService(service).also { deliver(service) }

        /** On the main thread after the call, as Android delivers a start. */
        private fun deliver(intent: Intent) {
            val name = intent.component?.className ?: return
            val app = RuntimeEnvironment.getApplication()
            if (app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_SERVICES).services.orEmpty().none { it.name == name }) return
            Handler(Looper.getMainLooper()).post {
                @Suppress("UNCHECKED_CAST")
                val service = started[name] ?: Robolectric.buildService(Class.forName(name) as Class<Service>, intent)
                    .also { started[name] = it }.create()
                service.withIntent(intent).startCommand(0, 0)
            }
        }
    }

    /** The device is on Wi-Fi: a callback registered for Wi-Fi hears at once that it is available. */
    @Implements(ConnectivityManager::class)
    class ShadowWifi : ShadowConnectivityManager() {
        @Implementation
        override fun registerNetworkCallback(request: NetworkRequest, callback: ConnectivityManager.NetworkCallback, handler: Handler?) {
            super.registerNetworkCallback(request, callback, handler)
            if (request.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                Handler(handler?.looper ?: Looper.getMainLooper()).post {
                    callback.onAvailable(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI))
                }
            }
        }
    }

    /**
     * The display's part for a SurfaceView: once the view is in a window, its holder has a surface
     * of the display's size, and its callbacks hear that it was created and its size.
     */
    @Implements(SurfaceView::class)
    class ShadowDisplaySurface : ShadowSurfaceView() {
        private val holder = object : FakeSurfaceHolder() {
            var display: ImageReader? = null
            override fun getSurface(): Surface? = display?.surface
            override fun getSurfaceFrame() = Rect(0, 0, realView.width, realView.height)
        }

        @Implementation
        override fun getHolder(): SurfaceHolder = holder

        override fun getFakeSurfaceHolder(): FakeSurfaceHolder = holder

        @Implementation
        override fun onAttachedToWindow() {
            val metrics = realView.resources.displayMetrics
            holder.display = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2)
            holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, realView.width, realView.height)
        }
    }

    /** The device's storage is this machine's disk: a path's file system has the figures of the disk that holds it. */
    @Implements(StatFs::class)
    class ShadowStorage : ShadowStatFs() {
        @Implementation
        override fun restat(path: String) {
            val disk = File(path)
            registerStats(path, (disk.totalSpace / BLOCK_SIZE).toInt(), (disk.freeSpace / BLOCK_SIZE).toInt(), (disk.usableSpace / BLOCK_SIZE).toInt())
            super.restat(path)
        }
    }
}
