/*
 * Builds PlayReady DRM session managers for media streams. All of them share one license callback,
 * created lazily with a cache file named drm under the app's files directory. Custom data given to
 * setCustomData is stored in that same callback, so it applies to every session built afterwards
 * by createPlayReadySession. Each built manager is wrapped together with the optional media
 * tracker.
 */
package app.network.cookie

import android.content.Context
import androidx.media3.common.C
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.LoggerFactory
import drm.playready.PlayReadyDrmCallback
import playready.PlayReadyMediaDrmProvider
import player.exo.DrmSessionManagerWrapper
import player.exo.MediaTracker
import java.io.File

/**
 * This class is responsible of creating the PlayReady [DefaultDrmSessionManager] for a [MediaStream].
 */
class DrmSessionFactory(
    private val mContext: Context,
    private val mMediaTrackerDispatcher: MediaTracker?,
    private val mHttpDataSourceFactory: HttpDataSource.Factory,
    private val drmFactoryCallback: DrmFactoryCallback

) {

    companion object {
        private val logger = LoggerFactory.getLogger(DrmSessionFactory::class.java)
    }

    /**
     * Lazy, so the callback and its cache path are created on the first setCustomData or session
     * build. Both of those then use this single instance.
     */
    private val mediaDrmCallback: PlayReadyDrmCallback by lazy {
        val drmCacheFile = File(
            mContext.filesDir,
            "drm"
        )
        PlayReadyDrmCallback(
            mMediaTrackerDispatcher,
            mHttpDataSourceFactory,
            drmCacheFile,
            drmFactoryCallback
        )
    }

    fun release() {
    }

    fun setCustomData(customData: String) {
        mediaDrmCallback.putCustomData("CustomData", customData)
    }

    fun createPlayReadySession(mediaStream: MediaStream): DrmSessionManagerWrapper {
        // Reports PlayReady as the DRM kind before building. This is skipped when no tracker was
        // given.
        mMediaTrackerDispatcher?.setDrmInfo("PR")



        // Uses single-session mode and a load error policy whose minimum retry count for loads is
        // 1.
        val builder = DefaultDrmSessionManager.Builder()
            .setUuidAndExoMediaDrmProvider(C.PLAYREADY_UUID, PlayReadyMediaDrmProvider.instance)
            .setMultiSession(false)
            .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(1))

        // Passes the shared callback, which holds any custom data put earlier.
        val session = builder.build(mediaDrmCallback)
        return DrmSessionManagerWrapper(session, mMediaTrackerDispatcher)
    }

}
