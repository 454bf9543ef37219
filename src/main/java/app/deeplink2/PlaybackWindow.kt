/*
 * Bundles a multi-DRM stream with start and end offsets in milliseconds, an optional channel and
 * program, and a flag for an end boundary.
 */
package app.deeplink2

import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.MultiDrmMediaStream

class PlaybackWindow(
    val multiDrmMediaStream: MultiDrmMediaStream,
    val startOffsetMs: Long,
    val endOffsetMs: Long,
    private val channel: Channel?,
    val program: Program?,
    val hasEndBoundary: Boolean
) {

    /**
     * Recomputed on each read, true only when the stream type is LIVE_RESTART.
     */
    val isLiveRestart: Boolean
        get() = multiDrmMediaStream.type == MediaStream.ContentType.LIVE_RESTART
}
