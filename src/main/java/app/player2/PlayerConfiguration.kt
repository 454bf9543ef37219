/*
 * Gathers the player's collaborators into one PlaybackConfig. Its properties return the callbacks,
 * stream and DRM factories, controller and ad replay api unchanged. It also sets music audio
 * attributes for radio content and builds a tracker list from the optional playback reporter.
 */
package app.player2

import androidx.media.AudioAttributesCompat
import androidx.media3.common.C
import app.ads.AdsReplayApi
import app.network.cookie.DrmFactoryCallback
import app.network.cookie.MediaSourceFactoryCallback
import app.player.config.PlayerConfig
import app.playback2.PlaybackReporter
import com.dalrera.android.tv.v2.model.MediaStream
import media.player.PlaybackListener
import jallafen.MediaStreamConverter
import jallafen.MediaStreamConverterImpl
import jallafen.PlaybackTracker
import player.exo.PlaybackConfig
import player.exo.PlaybackConfig.PlaybackCallbacks
import player.exo.PlaybackConfig.PlayerController
import radio2.RadioMediaContent

/**
 * The reporter and the ads api may be null. A null reporter leaves trackerList empty, and a null
 * ads api makes adReplay null.
 */
class PlayerConfiguration(
    private val exoMediaPlayerReporter: PlaybackCallbacks,
    private val mediaSourceFactoryCallback: MediaSourceFactoryCallback,
    private val drmFactoryCallback: DrmFactoryCallback,
    private val liveSessionController: PlayerController,
    private val kafkaBrokerDataService: PlaybackReporter?,
    private val adLoaderDataService: AdsReplayApi?,
    playerTuningManager: PlayerConfig? = null
) : PlaybackConfig() {

    override val adReplay: AdsReplayApi?
        get() = adLoaderDataService

    override fun buildAudioAttributes(mediaStream: MediaStream?): AudioAttributesCompat {
        // Radio content gets media usage with the music content type. A null stream, null content
        // and any other content all use the base class attributes.
        return if (mediaStream?.mediaContent != null && mediaStream.mediaContent is RadioMediaContent) {
            AudioAttributesCompat.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .build()
        } else super.buildAudioAttributes(mediaStream)
    }

    override val playerConfig: PlayerConfig?
        get() = null

    override val drmCallback: DrmFactoryCallback get() = drmFactoryCallback

    override val playerController: PlayerController get() = liveSessionController

    override val streamConfig: MediaSourceFactoryCallback
        get() = mediaSourceFactoryCallback

    private val mediaStreamConverter: MediaStreamConverter = MediaStreamConverterImpl()

    /**
     * A fresh list is built on every call. It is empty when no reporter was supplied. Otherwise
     * each call adds a new tracker that shares the single mediaStreamConverter.
     */
    override val trackerList: MutableList<PlaybackListener> get() {
        val list = mutableListOf<PlaybackListener>()

        if (kafkaBrokerDataService != null) {
            // Each tracker pairs the shared converter with the reporter passed in, which is
            // smart-cast to non-null inside this check.
            list.add(PlaybackTracker(mediaStreamConverter, kafkaBrokerDataService))
        }

        return list
    }

    override val playbackCallbacks: PlaybackCallbacks get() = exoMediaPlayerReporter

}
