/*
 * Holds the enabled, forced and passthrough flags for DRM playback and declares what a subclass
 * must supply for licence traffic: the licence manager, the HTTP client builder, the licence and
 * provision URLs and the request factory. setEnabled and setForced throw UnsupportedStateException
 * only when asked to turn a flag on while supported is false. Turning a flag off never throws.
 * DrmManager reads httpClientBuilder to build its licence client.
 */
package app.network.cookie

import androidx.annotation.WorkerThread
import com.dalrera.android.tv.v2.model.MediaStream
import config.api.ReportObserver
import drm2.LicenseManager
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory

abstract class DrmFactoryCallback {

    companion object {
        private val logger = LoggerFactory.getLogger(DrmFactoryCallback::class.java)
    }

    /**
     * Read only through isForcedEnabled, which also requires supported.
     */
    private var forced = false

    private var enabled = false

    var passthrough = false

    val active = true

    val supported = true

    @Throws(UnsupportedStateException::class)
    fun setEnabled(enabled: Boolean) {
        // If DRM support is disabled, then this feature cannot be enabled
        if (enabled && !supported) {
            throw UnsupportedStateException()
        }
        this.enabled = enabled
    }

    @Throws(UnsupportedStateException::class)
    fun setForced(forced: Boolean) {
        // If DRM support is disabled, then this feature cannot be forced
        if (forced && !supported) {
            throw UnsupportedStateException()
        }
        this.forced = forced
    }

    open fun allowsPlayback(): Boolean = true

    fun isForcedEnabled(): Boolean = supported && forced

    /**
     * Passing false never reaches the throw, so the empty catch is never entered.
     */
    fun disable() {
        try {
            setEnabled(false)
        } catch (e: UnsupportedStateException) {
        }
    }

    open val isSessionReusable: Boolean = true

    /**
     * The user agent of licence requests; null leaves the HTTP stack's own.
     */
    open val userAgent: String? = null

    abstract val dataSourceFactory: LicenseManager

    abstract val httpClientBuilder: OkHttpClient.Builder

    abstract val licenseUrl: String

    abstract val licenseRequestFactory: ReportObserver

    abstract val provisionUrl: String?

    @WorkerThread
    abstract fun resolveUrl(stream: MediaStream): String

    /**
     * This is an inner class, so each instance is bound to the callback that creates it inside
     * setEnabled or setForced.
     */
    inner class UnsupportedStateException : Exception()
}
