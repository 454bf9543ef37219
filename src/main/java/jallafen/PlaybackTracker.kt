/*
 * Listens to player callbacks and forwards playback events for seekable streams to a dispatcher.
 * onLoadRequested stores the MediaInfo2 that later callbacks read. From that info,
 * onBufferingEnded reports playback started and onProgress reports the bitrate. onLoadingChanged
 * reports playback stopped and then clears the info, so later callbacks send nothing until the
 * next load request. Each event first converts the stream through the injected converter.
 * onMediaInfoChanged uses the info passed to it, not the stored one.
 */
package jallafen

import app.playback2.PlaybackReporter
import media.player.MediaPlayer
import media.player.PlaybackListener
import media.player.PlaybackListener.MediaInfo2
import mediacontent.StatefulKafkaBrokerMediaContentDispatcher

/**
 * PlaybackTracker is a class that track playhead
 * reports player playhead progress to our backend
 */
class PlaybackTracker constructor(private val converter: MediaStreamConverter, kafkaBrokerDataService: PlaybackReporter) : PlaybackListener {

    /**
     * Built from the given reporter and held only by this tracker, so its state follows this
     * listener's callbacks.
     */
    private val analyticsSender = StatefulKafkaBrokerMediaContentDispatcher(kafkaBrokerDataService = kafkaBrokerDataService)

    /**
     * Set only by onLoadRequested and cleared by onLoadingChanged; while null, the buffering,
     * progress and loading callbacks send nothing.
     */
    private var currentMediaInfo: MediaInfo2? = null

    override fun onReady() {
        // not used
    }

    override fun onEnded() {
        // not used
    }

    /**
     * Runs for either value of isLoading, so starting a load also reports a stop for the stored
     * seekable stream.
     */
    override fun onLoadingChanged(isLoading: Boolean) {
        val mediaInfo = currentMediaInfo
        if (mediaInfo != null && mediaInfo.seekable) {
            val mediaContent = converter.convert(mediaInfo.stream)
            analyticsSender.onPlaybackStopped(mediaContent)
        }
        // Cleared even when nothing was sent, for example for a non-seekable stream.
        currentMediaInfo = null
    }

    override fun onMuteChanged(isMuted: Boolean) {
        // not used
    }

    override fun onBufferingStarted() {
        // not used
    }

    override fun onBufferingEnded() {
        val mediaInfo = currentMediaInfo
        if (mediaInfo != null && mediaInfo.seekable) {
            val mediaContent = converter.convert(mediaInfo.stream)
            analyticsSender.onPlaybackStarted(mediaContent)
        }
    }

    override fun onSeek(position: Long) {
        // not used
    }

    override fun onVolumeChanged(value: Int) {
        // not used
    }

    override fun onResumed() {
        // not used
    }

    /**
     * Each sample sends the bitrate as stream index; the other values are not sent from here.
     */
    override fun onProgress(elapsedMs: Int, bytesTransferred: Long, bitrate: Long) {
        val mediaInfo = currentMediaInfo
        if (mediaInfo != null && mediaInfo.seekable) {
            // Converts the stream again on every progress sample, then sends the bitrate through
            // setStreamIndex.
            val mediaContent = converter.convert(currentMediaInfo?.stream)
            analyticsSender.setStreamIndex(mediaContent, bitrate)
        }
    }

    override fun onUrlRequested(url: String, host: String, startNewChain: Boolean) {
        // not used
    }

    override fun onLoadRequested(mediaInfo: MediaInfo2, mediaPlayer: MediaPlayer, reloadingType: MediaPlayer.ReloadPolicy) {
        currentMediaInfo = mediaInfo
    }

    override fun onResolutionChanged(width: Int, height: Int) {
        // not used
    }

    override fun onPaused() {
        // not used
    }

    override fun onMediaInfoChanged(mediaInfo: MediaInfo2) {
        // Live or non-seekable info is skipped. Track names are sent only when a track is present,
        // and position and duration only when a stream is present.
        if (mediaInfo.seekable && !mediaInfo.live) {
            val mediaContent = converter.convert(mediaInfo.stream)
            if (mediaInfo.audioTrack != null) {
                analyticsSender.setAudioTrack(mediaContent, mediaInfo.audioTrack!!.technicalName)
            }
            if (mediaInfo.subtitleTrack != null) {
                analyticsSender.setCaptionTrack(mediaContent, mediaInfo.subtitleTrack!!.technicalName)
            }
            if (mediaInfo.stream != null) {
                analyticsSender.onPlaybackPosition(mediaContent, mediaInfo.position, mediaInfo.duration)
            }
        }
    }

    override fun onCompleted() {
        // not used
    }

    companion object {

        private val logger = org.slf4j.LoggerFactory.getLogger(PlaybackTracker::class.java)
    }
}
