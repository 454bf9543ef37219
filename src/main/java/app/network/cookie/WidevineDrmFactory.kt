package app.network.cookie

import androidx.media3.common.C
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DummyExoMediaDrm
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.UnsupportedDrmException
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import app.bitrate.DrmRetryCounter
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.LoggerFactory
import player.exo.DrmRequestCallback
import player.exo.DrmSessionManagerWrapper
import player.exo.MediaTracker

/**
 * This class is responsible of creating the appropriate [ExoMediaDrm] based on a [MediaStream].
 *
 * It test the compatibility of the device and then fetch DRM data on backend api accordingly.
 */
internal class WidevineDrmFactory(
    private val mediaTrackerDispatcher: MediaTracker?,
    private val mHttpDataSourceFactory: HttpDataSource.Factory,
    private val drmFactoryCallback: DrmFactoryCallback,
    private val errorState: DrmRetryCounter
) {

    companion object {
        private val logger =
            LoggerFactory.getLogger(WidevineDrmFactory::class.java)
    }



    fun release() {
        // Nothing to do
    }

    private fun createWidevineSession(
        drmFactoryCallback: DrmFactoryCallback,
        mediaStream: MediaStream
    ): DrmSessionManagerWrapper {
        // When the stream has no DRM license URL, the provisioning URL is used instead.
        val licenseUrl  = mediaStream.drmMediaStream?.licenseUrl ?: drmFactoryCallback.provisionUrl
        val drmRequestCallback = DrmRequestCallback(
            HttpMediaDrmCallback(
                licenseUrl,
                true,
                mHttpDataSourceFactory
            ),
            mediaTrackerDispatcher,
            drmFactoryCallback
        )

        val drmRequestHeaders = HashMap<String, String>()
        val useL3 = errorState.hasExceededLimit()

        val builder = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(
                C.WIDEVINE_UUID
            ){
                // If secure Widevine is unavailable, a DummyExoMediaDrm is used so that building
                // the manager does not throw.
                try {
                    createSecureMediaDrm().also {
                        if (useL3) it.setPropertyString("securityLevel", "L3")
                    }
                }catch (e: UnsupportedDrmException) {
                    DummyExoMediaDrm()
                }

            }
            .setKeyRequestParameters(drmRequestHeaders)
            .setMultiSession(false)
            .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(1))

        val session = builder.build(drmRequestCallback)

        // Restore offline license
        val keySetId: ByteArray? =
            drmFactoryCallback.dataSourceFactory?.getOfflineLicenseKeySetId(mediaStream, true)
        // With no stored offline key set id, a license is downloaded. Otherwise the stored id is
        // used in query mode.
        session.setMode(
            if (keySetId == null) DefaultDrmSessionManager.MODE_DOWNLOAD else DefaultDrmSessionManager.MODE_QUERY,
            keySetId
        )

        return DrmSessionManagerWrapper(session, mediaTrackerDispatcher)
    }

    @Throws(UnsupportedDrmException::class)
    private fun createSecureMediaDrm(): ExoMediaDrm {
        // Throws UnsupportedDrmException when Widevine cannot be instantiated.
        val drm = FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID)

        val drmInfo = DrmInfoReader.fromFrameworkMediaDrm(drm)
        val numberOfOpenSessions = drmInfo.numberOfOpenSessions
        if (numberOfOpenSessions != null) {
            // A non-numeric open-session count is skipped, and nothing is reported.
            val number = numberOfOpenSessions.toIntOrNull()

            if (number != null) {
                // Reports the open count plus one: 2 open sessions are reported as 3. The maximum
                // is null when absent or not numeric.
                mediaTrackerDispatcher?.onDrmMaxSessions(
                    number.toInt() + 1,
                    drmInfo.maxNumberOfSessions?.toIntOrNull()
                )
            }

        }
        return drm
    }

    @Throws(UnsupportedDrmException::class)
    fun createSession(mediaStream: MediaStream): DrmSessionManagerWrapper {
        // Once the retry counter passes its limit, L3 is requested.
        if (errorState.hasExceededLimit()) {
            // Error limit exceeded: open a new media drm
            val drm = createSecureMediaDrm()
            // and explicit set securityLevel to L3
            try {
                drm.setPropertyString("securityLevel", "L3")
            } finally {
                // Released in finally, so the MediaDrm is freed even if setting the property
                // throws.
                drm.release()
            }

            // Enable the callback and report the DRM state
            try {
                drmFactoryCallback.setEnabled(true)
                // Reached only if enabling succeeded. If the callback rejects the state, WVL1 is
                // reported instead.
                mediaTrackerDispatcher?.setDrmInfo("WVL3")
            } catch (e: DrmFactoryCallback.UnsupportedStateException) {
                mediaTrackerDispatcher?.setDrmInfo("WVL1")
            }

        } else {
            // Disable the callback and report the DRM state
            try {
                // If disabling throws, no DRM info is reported on this path.
                drmFactoryCallback.setEnabled(false)
                mediaTrackerDispatcher?.setDrmInfo("WVL1")
            } catch (e: DrmFactoryCallback.UnsupportedStateException) {
                // Ignored
            }
        }

        // Both branches build the session here, which sets its DRM to L3 past the retry limit.
        // The branches differ only in the callback state and the reported DRM info.
        return createWidevineSession(drmFactoryCallback, mediaStream)
    }

}
