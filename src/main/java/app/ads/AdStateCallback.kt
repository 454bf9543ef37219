/*
 * Turns IMA ad player callbacks into an AdState held in LiveData: play and resume give PLAYING,
 * buffering and pause give their own states, and end gives NONE. Other callbacks leave the state
 * unchanged, and the LiveData holds no value until the first mapped event.
 */
package app.ads

import androidx.lifecycle.MutableLiveData
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import org.slf4j.LoggerFactory

class AdStateCallback : VideoAdPlayer.VideoAdPlayerCallback {
    /**
     * postValue lets callbacks arrive off the main thread; observers see only the latest of
     * several quick posts.
     */
    val state = MutableLiveData<AdState>()

    override fun onAdProgress(info: AdMediaInfo?, update: VideoProgressUpdate?) {
    }

    override fun onBuffering(info: AdMediaInfo?) {
        state.postValue(AdState.BUFFERING)
    }

    override fun onContentComplete() {
    }

    override fun onEnded(info: AdMediaInfo?) {
        state.postValue(AdState.NONE)
    }

    override fun onError(info: AdMediaInfo?) {
    }

    override fun onLoaded(info: AdMediaInfo?) {
    }

    override fun onPause(info: AdMediaInfo?) {
        state.postValue(AdState.PAUSED)
    }

    override fun onPlay(info: AdMediaInfo?) {
        state.postValue(AdState.PLAYING)
    }

    override fun onResume(info: AdMediaInfo?) {
        state.postValue(AdState.PLAYING)
    }

    override fun onVolumeChanged(info: AdMediaInfo?, volume: Int) {
    }

    companion object {
        private val log = LoggerFactory.getLogger(AdStateCallback::class.java)
    }
}
