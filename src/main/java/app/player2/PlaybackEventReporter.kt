/*
 * Turns a stream's content into analytics extras and a label, and passes player events on to
 * ErrorManager or AnalyticsTracker. Extras and labels depend on the content type, which is checked
 * in a fixed order; unknown types give null. A ready player clears recoverable errors. Errors,
 * warnings, fatal errors and low-bandwidth reports each add a PlaybackFailure of the matching
 * type.
 */
package app.player2

import android.os.Bundle
import app.activityhelper.AnalyticsTracker
import app.analytics.ErrorManager
import app.deeplink2.ChannelItem
import app.deeplink2.Gen8MediaContent2
import app.services.core.EventReporterProvider
import app.services.core.EventReporterProvider.EventReporter
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import zalrarix.PlaybackFailure
import player.exo.PlaybackConfig.PlaybackCallbacks
import radio2.RadioMediaContent

class PlaybackEventReporter(
    private val errorProvider: ErrorManager
) : PlaybackCallbacks {

    /**
     * Builds a Bundle of string extras for three content types, while radio and other content give
     * null. The checks run in order, so content that matches more than one type gets the first
     * matching branch.
     */
    override fun buildExtras(mediaStream: MediaStream): Bundle? {
        val mediaContent = mediaStream.mediaContent

        if (mediaContent is ChannelItem) {
            return Bundle().apply {
                putString("epgId", mediaContent.epgId)
                putString("serviceId", mediaContent.serviceId)
                if (mediaStream.type == MediaStream.ContentType.LIVE) {
                    // Added only for live streams, as the boolean's string form, for example
                    // "true".
                    putString("isLimited", mediaContent.isSessionControlled.toString())
                }
            }
        } else if (mediaContent is Gen8MediaContent) {
            return Bundle().apply {
                putString("store.id", mediaContent.storeId)
                putString("id", mediaContent.id)
                putString("title", mediaContent.title)
                putString("offer.id", mediaContent.offerId)
            }
        } else if (mediaContent is Gen8MediaContent2) {
            return Bundle().apply {
                putString("epgId", mediaContent.epgId)
                putString("serviceId", mediaContent.serviceId)
                putString("diffusionId", mediaContent.diffusionId)
                putString("programId", mediaContent.plurimediaId)
                putString("title", mediaContent.title)
            }
        }

        return null
    }

    /**
     * Returns a display name rather than a URL: the channel title, store name, channel name or
     * radio title. Null or empty names become "undef", except for ChannelItem, whose title is
     * returned as it is. Unknown content gives null.
     */
    override fun getStreamUrl(mediaStream: MediaStream): String? {
        val mediaContent = mediaStream.mediaContent

        return when (mediaContent) {
            is ChannelItem -> mediaContent.title
            is Gen8MediaContent -> if (!mediaContent.storeName.isNullOrEmpty()) {
                mediaContent.storeName
            } else {
                "undef"
            }
            is Gen8MediaContent2 -> if (!mediaContent.channelName.isNullOrEmpty()) {
                mediaContent.channelName
            } else {
                "undef"
            }
            is RadioMediaContent -> if (mediaContent.title.isNotEmpty()) {
                mediaContent.title
            } else {
                "undef"
            }
            else -> null
        }
    }

    override val eventRepository: EventReporter
        get() = EventReporterProvider.getInstance()

    override fun onReady() {
        // Drops the recoverable errors held by ErrorManager once the player reports it is ready.
        errorProvider.removeRecoverableErrors()
    }

    override fun onPlaybackError(exception: Exception) {
        errorProvider.addError(PlaybackFailure(PlaybackFailure.PlaybackFailureType.Generic, exception))
    }

    override fun onProgress(value: Int) {
        // Progress values are sent as a live_track_blacklisted analytics event, with the integer
        // turned into a string.
        AnalyticsTracker.trackEvent("live_track_blacklisted", value.toString())
    }

    override fun onDrmInfo(bitrateEstimate: String) {
        // The bitrate estimate string is wrapped in a LowBandwidth failure, and no exception is
        // attached.
        errorProvider.addError(PlaybackFailure(PlaybackFailure.PlaybackFailureType.LowBandwidth(bitrateEstimate)))
    }

    override fun onWarning(exception: Exception) {
        errorProvider.addError(PlaybackFailure(PlaybackFailure.PlaybackFailureType.Warning, exception))
    }

    override fun onFatalError(exception: Exception) {
        errorProvider.addError(PlaybackFailure(PlaybackFailure.PlaybackFailureType.Fatal, exception))
    }

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(PlaybackEventReporter::class.java)
    }

}
