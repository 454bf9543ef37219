/*
 * Exposes ad playback state and builds the replay ad tag URL on a worker thread.
 */
package app.ads

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData

interface AdsReplayApi {
    val adState: LiveData<AdState>

    @WorkerThread
    fun buildReplayUrl(
        replayStoreId: String?,
        replayId: String?,
        replayDurationScd: Int,
        replayType: PlaybackStartMode,
        offset: Int,
    ): String?
}
