package media.player

import androidx.annotation.WorkerThread
import app.tracks.model.MultiLingualTrack
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.media.VideoPixelQuality

/**
 * Listener interface
 */
interface PlaybackListener : ErrorListener {

    /**
     * class representing the related metadata of a video during the playback
     */
    class MediaInfo2() {
        /**
         * The associated [MediaStream]
         */
        var stream: MediaStream? = null

        /**
         * Indicate if the media is seekable
         */
        var seekable: Boolean = true

        /**
         * The video start time, in SECONDS, related to a unix timestamp
         * So to create a real time is like below :
         *
         * val d = Date(TimeUnit.SECONDS.toMillis(player.mediaInfo.startTime)) //SECONDS!
         *
         * val date = dateFormater.format(d) //dateFormat is a SimpleDateFormat initialized with the right pattern.
         */
        var startTime: Long = 0

        /**
         * The current video position, related to the video duration ([startTime] + [position])
         */
        var position: Long = 0

        /**
         * The video duration, related to the video duration ([startTime] + [position])
         */
        var duration: Long = 0

        /**
         * The current audio Track played
         */
        var audioTrack: MultiLingualTrack? = null

        /**
         * The current subtitle Track played
         */
        var subtitleTrack: MultiLingualTrack? = null

        /**
         * The VideoPixelQuality of the current stream/media
         * Can be null if unknown
         */
        var pixelQuality: VideoPixelQuality? = null

        /**
         * Quality representing by the [VideoPixelQuality.quality] of the current stream/media
         * Can be null if unknown
         */
        var quality: VideoPixelQuality.Quality? = null

        /**
         * Session tag for first request on NPVR
         */
        var sessionTag: String = "UNKNOWN"

        /**
         * The associated stream Url.
         * Could be null if it is not provided.
         */
        var streamUrl: String? = null


        /**
         * The associated media Id.
         * Could be null if it is not provided.
         */
        var mediaId: String? = null

        /**
         * The associated token.
         * Could be null if it is not provided.
         */
        var token: String? = null

        /**
         * The associated title.
         * Could be null if it is not provided.
         */
        var title: String? = null

        /**
         *  true if associated media is a live.
         *  Could be false if it is not provided.
         */
        var live: Boolean = false

        /**
         * Copy constructor: copies each field from mediaInfo one by one. A field added to the
         * class needs a line here too, otherwise copies silently keep its default value. The copy
         * is shallow: stream, the tracks and pixelQuality refer to the same objects as the source,
         * so changes to those objects show through both instances.
         */
        constructor(mediaInfo: MediaInfo2) : this() {
            // The primary constructor has already run here, so each assignment overwrites a
            // declared default.
            this.stream = mediaInfo.stream
            this.seekable = mediaInfo.seekable
            // startTime is copied as is, in seconds; no unit conversion happens while copying.
            this.startTime = mediaInfo.startTime
            this.position = mediaInfo.position
            this.duration = mediaInfo.duration
            this.audioTrack = mediaInfo.audioTrack
            this.subtitleTrack = mediaInfo.subtitleTrack
            // pixelQuality and quality are copied separately, not derived from each other, so they
            // agree in the copy only if they agreed in the source.
            this.pixelQuality = mediaInfo.pixelQuality
            this.quality = mediaInfo.quality
            // A source that never set sessionTag passes on the "UNKNOWN" default, never null.
            this.sessionTag  = mediaInfo.sessionTag
            this.streamUrl = mediaInfo.streamUrl
            this.mediaId = mediaInfo.mediaId
            this.token = mediaInfo.token
            this.title = mediaInfo.title
            // live is a plain Boolean, so a source that never set it copies as false rather than
            // as unknown.
            this.live = mediaInfo.live
        }

        /**
         * Always returns an empty string, so logging or interpolating an instance prints none of
         * its fields, token and streamUrl included.
         */
        override fun toString(): String {
            return ""
        }
    }

    /**
     * Called when [MediaPlayer] can play a new video support
     */
    fun onReady() {}

    /**
     * Called when a new video as been loaded into the MediaPlayer with the playRequested
     * Represents the Loading of metadata
     * When is used with a drm stream it represents also the drm rights uploaded
     * @param mediaInfo the [MediaInfo2] of the new video
     * @param mediaPlayer the [MediaPlayer] on which the video loading started
     * @param reloadPolicy [MediaPlayer.ReloadPolicy] the load policy of the media
     */
    fun onLoadRequested(mediaInfo: MediaInfo2, mediaPlayer: MediaPlayer, reloadPolicy: MediaPlayer.ReloadPolicy)

    /**
     * Called when the Play is not succeed
     */
    fun onError(exception: Exception) {}

    /**
     * Called when a new seek is at the beginning of the computation between 2 positions
     */
    fun onSeekStarted() {}

    /**
     * Called when a change of volume is done
     * Value in parameter represents the percentage of the total volume asked (between 0 and 100)
     */
    fun onVolumeChanged(volume: Int) {}

    /**
     * Called with each bandwidth sample of the player
     * Represents the bytes transferred over a time span and the bitrate estimated from them
     * @param bytesTransferred bytes transferred during elapsedMs
     * @param bitrate estimated bitrate in bits per second
     * @param elapsedMs time in milliseconds taken to transfer bytesTransferred
     */
    fun onProgress(elapsedMs: Int, bytesTransferred: Long, bitrate: Long) {}

    /**
     * Call when a seek have been done to a new [position] in milliseconds
     */
    fun onSeek(position: Long) {}

    /**
     * Called when a play have been requested to a url
     * @param startNewChain true when the request starts a new chain: a redirect target or a change of host
     * @param url the URL asked
     * @param host the cdn host used by player
     */
    @WorkerThread
    fun onUrlRequested(url: String, host: String, startNewChain: Boolean) {}

    /**
     * Called when the playback can start (including NPVR SDK generated resource)
     * @param mediaInfo the [MediaInfo2] of the new video
     * @param mediaPlayer the [MediaPlayer] on which the video loading started
     */
    fun onMediaInfoReady(mediaInfo: MediaInfo2, mediaPlayer: MediaPlayer) {}

    /**
     * Called when the playback is completly active on the new Clip (value in parameter)
     */
    fun onMediaInfoChanged(mediaInfo: MediaInfo2) {}

    /**
     * Called when media size changes with given video's width and height
     */
    fun onResolutionChanged(width: Int, height: Int) {}

    /**
     * Called every time the mute button is pressed
     */
    fun onMuteChanged(muted: Boolean) {}

    /**
     * Called every time a buffering is started
     */
    fun onBufferingStarted() {}

    /**
     * Called every time a buffering is over
     */
    fun onBufferingEnded() {}

    /**
     * Called when a player pause event is fired after a request
     */
    fun onPaused() {}

    /**
     * Called when a player resume event is fired after a request
     */
    fun onResumed() {}

    /**
     * Called when player has been requested to play
     */
    fun onPlayRequested() {}

    /**
     * Called when player has played content to the end.
     */
    fun onCompleted() {}

    /**
     * Called when the player went idle: the stream ended or was released.
     */
    fun onEnded() {}

    /**
     * Called when video playback started. Basically it means that loading has finished
     */
    @Deprecated("Deprecated", ReplaceWith("onReady()"))
    fun onStarted() {
    }

    /**
     * Called whenever the state of loading data of the mediaplayer changes
     */
    fun onLoadingChanged(isLoading: Boolean) {}
}
