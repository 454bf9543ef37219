/*
 * Supplies Media3 with a DRM session manager for each media item whose tag is a MediaStream,
 * building a PlayReady or Widevine session and then passing the resolved license URL to the
 * matching helper. drmUuid records the scheme of the latest session and decides which factory is
 * released on a switch, where loadDrmKeys sends the URL, and what DrmEventListener does when keys
 * load. withLiveWindowParams rewrites a stream's DRM URI by picking PlayReady or Widevine from the
 * retry counter's level, swapping rendition markers and filling in the live window borders.
 * requestKeyReset sets a flag that the next Widevine session creation consumes.
 */
package app.network.cookie

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.drm.UnsupportedDrmException
import androidx.media3.exoplayer.source.MediaSource
import app.bitrate.DrmRetryCounter
import analytics.reporting.PlayerErrorReporter
import com.dalrera.android.tv.v2.model.DrmMediaStream
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.MultiDrmMediaStream
import okhttp3.OkHttpClient
import java.lang.ref.SoftReference
import java.util.UUID
import player.exo.DrmSessionManagerWrapper
import player.exo.MediaTracker
import drm2.EntitlementException
import drm2.OfflineLicenseException
import org.slf4j.LoggerFactory

class DrmSessionProvider(
    context: Context,
    private val drmFactoryCallback: DrmFactoryCallback,
    mediaTrackerDispatcher: MediaTracker?,
    mediaPlayerErrorDispatcher: PlayerErrorReporter?,
    private val handler: Handler,
    private val errorState: DrmRetryCounter,
    private val drmErrorListener: DrmErrorListener? = null
) : DrmSessionManagerProvider {

    /**
     * Session from the latest createDrmSessionManager call; it is replaced on every call and is
     * null for unprotected streams or when creation failed.
     */
    private var drmSession: DrmSessionManagerWrapper? = null

    /**
     * Listener registered on drmSession; it is removed from the old session before a new one is
     * built so the old session no longer reports to this provider.
     */
    private var sessionListener: DrmEventListener? = null
    /**
     * Scheme of the most recently initialized session, set before creation is attempted, so it is
     * updated even when creation fails.
     */
    private var drmUuid: UUID? = null
    /**
     * Set by requestKeyReset and cleared only after the next Widevine init has released the
     * license without throwing.
     */
    private var keyResetPending = false

    /**
     * Built on first use so releaseAll can check isInitialized and avoid creating a factory only
     * to release it.
     */
    private val sessionManagerLazy = lazy {
        WidevineDrmFactory(
            mediaTrackerDispatcher,
            httpDataSourceFactory,
            drmFactoryCallback,
            errorState
        )
    }
    private val licenseManagerLazy = lazy {
        DrmSessionFactory(
            context,
            mediaTrackerDispatcher,
            httpDataSourceFactory,
            drmFactoryCallback,
        )
    }
    /**
     * Provides the OkHttp client used for license requests and releases its resources.
     */
    private val drmHelper = DrmManager(
        drmFactoryCallback,
        mediaTrackerDispatcher,
        mediaPlayerErrorDispatcher
    )

    private val sessionManager: WidevineDrmFactory get() = sessionManagerLazy.value
    private val licenseManager: DrmSessionFactory get() = licenseManagerLazy.value

    /**
     * A getter, so each read builds a new factory: when sessions are reusable, requests go through
     * drmHelper's OkHttp client, otherwise through Media3's default HTTP stack. Both lazy
     * factories read it once, at creation.
     */
    private val httpDataSourceFactory: HttpDataSource.Factory
        get() {
            return if (drmFactoryCallback.isSessionReusable) {
                OkHttpDataSource.Factory(drmHelper.client).setUserAgent(drmFactoryCallback.userAgent)
            } else {
                DefaultHttpDataSource.Factory()
                    .setUserAgent(drmFactoryCallback.userAgent)
            }
        }

    /**
     * Swaps the placeholders for the given borders and keeps protocol, protection and license URL.
     * Example: "...start=LIVE&end=END&device=tv" with "start=100" and "&end=200" becomes
     * "...start=100&end=200&device=tv". A stream with no URI is returned unchanged.
     */
    private fun applyLiveWindow(
        drmMediaStream: DrmMediaStream?,
        startBorder: String,
        endBorder: String,
    ): DrmMediaStream? = drmMediaStream?.uri?.toString()
        ?.replace("start=LIVE", startBorder)
        ?.replace("&end=END", endBorder)
        ?.let { drmUri ->
            DrmMediaStream(
                Uri.parse(drmUri),
                drmMediaStream.protocol,
                drmMediaStream.protection,
                drmMediaStream.licenseUrl
            )
        } ?: drmMediaStream

    /**
     * Maps a Widevine rendition marker to its PlayReady counterpart, taking the license URL from
     * mediaStream rather than from the passed stream. A URI with no known marker falls through to
     * the input stream.
     */
    private fun toPlayReadyVariant(
        mediaStream: MediaStream,
        drmMediaStream: DrmMediaStream?,
    ): DrmMediaStream? = drmMediaStream?.uri?.toString()?.let { rawUri ->
        when {
            rawUri.contains("dash_4k_wv") -> DrmMediaStream(
                Uri.parse(rawUri.replace("dash_4k_wv", "dash_4k_pr")),
                MediaStream.StreamProtocol.DASH,
                MediaStream.StreamProtection.PLAYREADY,
                mediaStream.drmMediaStream?.licenseUrl
            )

            // Must be tested before "dash_dyn_wide", which it contains; otherwise
            // "dash_dyn_wide_sd" would become "dash_pr_sd". isDashHD records which wide rendition
            // was replaced.
            rawUri.contains("dash_dyn_wide_sd") -> DrmMediaStream(
                Uri.parse(rawUri.replace("dash_dyn_wide_sd", "dash_pr")),
                MediaStream.StreamProtocol.DASH,
                MediaStream.StreamProtection.PLAYREADY,
                mediaStream.drmMediaStream?.licenseUrl
            ).also { mediaStream.isDashHD = false }

            rawUri.contains("dash_dyn_wide") -> DrmMediaStream(
                Uri.parse(rawUri.replace("dash_dyn_wide", "dash_pr")),
                MediaStream.StreamProtocol.DASH,
                MediaStream.StreamProtection.PLAYREADY,
                mediaStream.drmMediaStream?.licenseUrl
            ).also { mediaStream.isDashHD = true }

            else -> null
        }
    } ?: drmMediaStream

    private fun toWidevineVariant(
        mediaStream: MediaStream,
        drmMediaStream: DrmMediaStream?
    ): DrmMediaStream? = drmMediaStream?.uri?.toString()?.let { rawUri ->
        when {
            rawUri.contains("dash_4k_pr") -> DrmMediaStream(
                Uri.parse(rawUri.replace("dash_4k_pr", "dash_4k_wv")),
                MediaStream.StreamProtocol.DASH,
                MediaStream.StreamProtection.WIDEVINE,
                mediaStream.drmMediaStream?.licenseUrl
            )

            // The flag written by toPlayReadyVariant picks the rendition to restore; for example,
            // "dash_pr" with isDashHD true becomes "dash_dyn_wide".
            rawUri.contains("dash_pr") -> {
                val dashRendition = if (mediaStream.isDashHD) {
                    "dash_dyn_wide"
                } else {
                    "dash_dyn_wide_sd"
                }

                DrmMediaStream(
                    Uri.parse(rawUri.replace("dash_pr", dashRendition)),
                    MediaStream.StreamProtocol.DASH,
                    MediaStream.StreamProtection.WIDEVINE,
                    mediaStream.drmMediaStream?.licenseUrl
                )
            }

            else -> null
        }
    } ?: drmMediaStream

    /**
     * When the previous session was Widevine, licenseManager is released before the PlayReady
     * session is created. UnsupportedDrmException yields null; other exceptions reach the caller.
     */
    private fun initPlayReadySession(mediaStream: MediaStream): DrmSessionManagerWrapper? {
        if (drmUuid == C.WIDEVINE_UUID) {
            licenseManager.release()
        }

        return try {
            drmUuid = C.PLAYREADY_UUID
            licenseManager.createPlayReadySession(mediaStream)
        } catch (ignored: UnsupportedDrmException) {
            null
        }
    }

    /**
     * Any exception yields null. If releaseLicense throws, keyResetPending stays true and
     * createSession is skipped.
     */
    private fun initWidevineSession(mediaStream: MediaStream): DrmSessionManagerWrapper? {
        if (drmUuid == C.PLAYREADY_UUID) {
            licenseManager.release()
        }
        drmUuid = C.WIDEVINE_UUID

        return try {
            if (keyResetPending) {
                drmFactoryCallback.dataSourceFactory?.releaseLicense(mediaStream)
                keyResetPending = false
            }

            sessionManager.createSession(mediaStream)
        } catch (ignored: Exception) {
            null
        }
    }

    /**
     * NONE yields null, so the result falls back to mediaStream.drmMediaStream without live window
     * borders. The variant functions return their input when no marker matches, so the borders are
     * still applied.
     */
    private fun selectDrmStream(
        mediaStream: MediaStream,
        drmMediaStream: DrmMediaStream?,
        protection: MediaStream.StreamProtection,
        startBorder: String,
        endBorder: String,
    ) = when (protection) {
        MediaStream.StreamProtection.NONE -> null
        MediaStream.StreamProtection.PLAYREADY -> toPlayReadyVariant(mediaStream, drmMediaStream)
        MediaStream.StreamProtection.WIDEVINE -> toWidevineVariant(mediaStream, drmMediaStream)
    }?.let { drmStream -> applyLiveWindow(drmStream, startBorder, endBorder) }
        ?: mediaStream.drmMediaStream

    /**
     * Returns a copy of mediaStream whose DRM stream is rewritten for the requested protection.
     */
    private fun applyDrmStream(
        mediaStream: MediaStream,
        protection: MediaStream.StreamProtection,
        startBorder: String,
        endBorder: String,
    ): MediaStream {
        return if (mediaStream is MultiDrmMediaStream) {
            val builder = MultiDrmMediaStream.newBuilder(mediaStream)
            // An empty candidate list gives null, which falls back to the primary drmMediaStream.
            val selectedDashSpec = mediaStream.drmMediaStreams.selectDrmMediaStream(protection)
            val selectedStream = selectedDashSpec
                ?.let { selectDrmStream(mediaStream, it, protection, startBorder, endBorder) }
                ?: selectDrmStream(
                    mediaStream,
                    mediaStream.drmMediaStream,
                    protection,
                    startBorder,
                    endBorder
                )

            builder.setDrmMediaStream(selectedStream).build()
        } else {
            // A null result, or a null from build(), returns the original stream untouched.
            val selectedStream = selectDrmStream(
                mediaStream,
                mediaStream.drmMediaStream,
                protection,
                startBorder,
                endBorder
            )
                ?: return mediaStream

            MediaStream.newBuilderFrom(mediaStream)
                .setDrmMediaStream(selectedStream)
                .build() ?: mediaStream
        }
    }

    /**
     * Prefers DASH over Smooth Streaming streams and, within DASH, the requested protection, then
     * Widevine, then the last stream.
     */
    private fun List<DrmMediaStream>.selectDrmMediaStream(protection: MediaStream.StreamProtection): DrmMediaStream? {
        val dashDrmStreams = filter { it.protocol == MediaStream.StreamProtocol.DASH }
        if (dashDrmStreams.isNotEmpty()) {
            // Example: [DASH/PLAYREADY, DASH/WIDEVINE] with NONE requested finds no match, then
            // picks the Widevine entry.
            return dashDrmStreams.find { it.protection == protection }
                ?: dashDrmStreams.find { it.protection == MediaStream.StreamProtection.WIDEVINE }
                ?: dashDrmStreams.last()
        }

        val smoothDrmStreams = filter { it.protocol == MediaStream.StreamProtocol.SS }
        if (smoothDrmStreams.isNotEmpty()) {
            return smoothDrmStreams.find { it.protection == protection } ?: smoothDrmStreams.last()
        }

        // With no DASH or Smooth Streaming entries, this is the first element, or null for an
        // empty list.
        return firstOrNull()
    }

    /**
     * Sends the resolved URL to drmHelper for Widevine or to licenseManager for PlayReady, based
     * on the session just initialized. Null or empty URLs are skipped and EntitlementException is
     * swallowed.
     */
    private fun loadDrmKeys(stream: MediaStream) {
        try {
            val url = drmFactoryCallback.resolveUrl(stream)

            if (!TextUtils.isEmpty(url)) {
                if (drmUuid === C.WIDEVINE_UUID) {
                    drmHelper.provisionDevice(url)
                } else if (drmUuid === C.PLAYREADY_UUID) {
                    licenseManager.setCustomData(url)
                }
            }
        } catch (ignored: EntitlementException) {}
    }

    /**
     * Items without a MediaStream tag, or whose session creation returns null, get
     * DRM_UNSUPPORTED.
     */
    override fun get(mediaItem: MediaItem): DrmSessionManager {
        val mediaStream = mediaItem.localConfiguration?.tag as? MediaStream
        return mediaStream?.let { createDrmSessionManager(mediaStream) }
            ?: DrmSessionManager.DRM_UNSUPPORTED
    }

    /**
     * The order matters: detach the old listener, create the session, load keys, then attach a
     * fresh listener. Keys are loaded whenever protection is not NONE, even if session creation
     * returned null.
     */
    fun createDrmSessionManager(mediaStream: MediaStream): DrmSessionManager? {
        sessionListener?.let { drmSession?.removeEventListener(it) }

        drmSession = when (mediaStream.streamProtection) {
            MediaStream.StreamProtection.PLAYREADY -> initPlayReadySession(mediaStream)
            MediaStream.StreamProtection.WIDEVINE -> initWidevineSession(mediaStream)
            else -> null
        }

        if (mediaStream.streamProtection != MediaStream.StreamProtection.NONE) {
            loadDrmKeys(mediaStream)
        }


        sessionListener = DrmEventListener(mediaStream, this, drmErrorListener)
        // Callbacks run on handler's thread.
        drmSession?.addEventListener(handler, sessionListener!!)

        return drmSession
    }

    fun configureOkHttpClient(okHttpClientBuilder: OkHttpClient.Builder): OkHttpClient {
        return drmHelper.getOrCreateClient(okHttpClientBuilder)
    }

    fun releaseHelper() {
        drmHelper.releaseResources()
    }

    /**
     * Only factories that were actually built are released; drmHelper is always released.
     */
    fun releaseAll() {
        if (licenseManagerLazy.isInitialized()) {
            licenseManager.release()
        }

        if (sessionManagerLazy.isInitialized()) {
            sessionManager.release()
        }

        drmHelper.releaseResources()
    }

    fun requestKeyReset() {
        keyResetPending = true
    }

    /**
     * For ordinary streams the default borders equal the placeholders, so applyLiveWindow leaves
     * the URI unchanged.
     */
    fun withLiveWindowParams(mediaStream: MediaStream): MediaStream {
        val currentUri = mediaStream.drmMediaStream?.uri?.toString()

        var startBorder = "start=LIVE"
        var endBorder = "&end=END"

        // a restarted live stream keeps the window borders already present in its uri
        if (currentUri != null && MediaStream.ContentType.LIVE_RESTART == mediaStream.type) {
            // Example: "...start=100&end=200&device=tv" gives startBorder "start=100" and
            // endBorder "&end=200".
            if (currentUri.contains("start=")) {
                startBorder = currentUri.substring(
                    currentUri.indexOf("start="),
                    currentUri.indexOf("&end")
                )
            }
            if (currentUri.contains("end=")) {
                endBorder = currentUri.substring(
                    currentUri.indexOf("&end="),
                    currentUri.indexOf("&device")
                )
            }
        }

        // PlayReady is chosen once the retry counter reports level six or more; otherwise Widevine
        // is chosen.
        val streamProtection = if (errorState.isLevelSixOrMore()) {
            MediaStream.StreamProtection.PLAYREADY
        } else {
            MediaStream.StreamProtection.WIDEVINE
        }

        return applyDrmStream(mediaStream, streamProtection, startBorder, endBorder)
    }

    /**
     * Receives session manager errors forwarded by DrmEventListener.
     */
    interface DrmErrorListener {
        fun onDrmError(error: Exception)
    }

    /**
     * Holds the provider through a SoftReference, so callbacks do nothing once it has been
     * cleared. Each callback reads the provider's current drmUuid and drmSession, not the values
     * from when the listener was registered.
     */
    class DrmEventListener(
        private val mediaStream: MediaStream,
        drmFactory: DrmSessionProvider,
        private val errorListener: DrmErrorListener?,
    ) : DrmSessionEventListener {

        private val drmFactory = SoftReference(drmFactory)

        override fun onDrmKeysLoaded(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
            drmFactory.get()?.apply {
                when (drmUuid) {
                    C.WIDEVINE_UUID -> {
                        // For Widevine, when playback is allowed, the offline license is renewed
                        // using the session's key set id and remaining duration;
                        // OfflineLicenseException is ignored.
                        if (drmFactoryCallback.allowsPlayback()) {
                            val session = drmSession ?: return@apply

                            try {
                                drmFactoryCallback.dataSourceFactory?.renewOfflineLicense(
                                    mediaStream,
                                    session.getOfflineLicenseKeySetId(),
                                    session.getLicenseDurationRemaining()
                                )
                            } catch (ignored: OfflineLicenseException) {
                            }
                        }
                    }
                    C.PLAYREADY_UUID -> {
                    }
                }
            }
        }

        override fun onDrmKeysRemoved(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        }

        override fun onDrmKeysRestored(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?) {
        }

        override fun onDrmSessionManagerError(
            windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?,
            error: Exception,
        ) {
            // Forwards every session manager error to the optional listener.
            errorListener?.apply { onDrmError(error) }
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(DrmSessionProvider::class.java)
    }
}
