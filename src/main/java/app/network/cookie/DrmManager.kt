/*
 * Owns the HTTP clients used for DRM traffic. client is built once, on first access, from the
 * callback's builder, with caching off and the custom-data interceptor added. provisionDevice sets
 * the value that this interceptor carries. getOrCreateClient builds a second client on its first
 * call, with redirects off, redirect tracking, 404 reporting and an in-memory cookie jar. Later
 * calls return that same instance after releaseResources resets it.
 */
package app.network.cookie

import analytics.reporting.PlayerErrorReporter
import app.bitrate.NetworkClientConfig
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import player.exo.MediaTracker

internal class DrmManager(
    private val drmFactoryCallback: DrmFactoryCallback,
    private val mMediaTrackerDispatcher: MediaTracker?,
    private val mediaPlayerErrorDispatcher: PlayerErrorReporter?
) {

    companion object {
        private val logger = LoggerFactory.getLogger(DrmManager::class.java)
    }

    private val sessionManager by lazy { RedirectTrackingInterceptor(mMediaTrackerDispatcher) }

    private val errorInterceptor by lazy { ErrorInterceptor(mediaPlayerErrorDispatcher) }

    private val licenseCache by lazy { MemoryCookieJar() }

    private val keyManager by lazy { CustomDataInterceptor() }

    /**
     * Set only by getOrCreateClient and kept for the manager's lifetime.
     */
    private var okHttpClient: OkHttpClient? = null

    private val clientLazy = lazy {
        drmFactoryCallback
            .httpClientBuilder
            .cache(null)
            .addInterceptor(keyManager)
            .build()
    }

    /**
     * Client built from the callback's builder, without cache and with the custom data interceptor.
     */
    val client by clientLazy

    /**
     * Once a client exists, any builder passed in later is ignored. The stored client is returned
     * after its session state and cookies are cleared.
     */
    fun getOrCreateClient(okHttpClientBuilder: OkHttpClient.Builder): OkHttpClient {
        val client = if (okHttpClient == null) {
            okHttpClientBuilder
                .cache(null)
                .followRedirects(false)
                .addInterceptor(sessionManager)
                .addInterceptor(errorInterceptor)
                // preserve and store cookies
                .cookieJar(licenseCache)
                .apply { NetworkClientConfig.configure(okHttpClientBuilder) }
                .build()
        } else {
            // Reuse the existing client after resetting its session state and cookies
            releaseResources()
            okHttpClient!!
        }
        return client.also { okHttpClient = it }
    }

    /**
     * Resets the session interceptor and clears the stored cookies.
     */
    fun releaseResources() {
        // If no client has been built yet, these calls create the lazy interceptor and cookie jar
        // before resetting them.
        sessionManager.reset()
        licenseCache.clear()
    }

    /**
     * Affects only the lazily built client, whose interceptor this is. Clients from
     * getOrCreateClient do not carry it.
     */
    fun provisionDevice(customData: String) {
        keyManager.setCustomData(customData)
    }
}
