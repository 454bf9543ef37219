/*
 * Failure result marked as a media player error, with its failure type as the result. The
 * exception is optional and defaults to null.
 */
package zalrarix

import app.live.session.LiveSessionAbortReason
import app.result.DataResult
import com.dalrera.android.tv.v2.model.MediaStream

class PlaybackFailure(
    val type: PlaybackFailureType,
    exception: Throwable? = null
) : DataResult<Any>(result = type, isMediaPlayerError = true, throwable = exception) {

    sealed class PlaybackFailureType {
        /**
         * The bitrate estimate is kept as a String, not a number.
         */
        data class LowBandwidth(val bitrateEstimate: String) : PlaybackFailureType()

        /**
         * Both fields are nullable, so the stream and the abort reason may each be missing.
         */
        data class LiveSessionControl(
            val mediaStream: MediaStream?,
            val abortReason: LiveSessionAbortReason?
        ) : PlaybackFailureType()

        object Generic : PlaybackFailureType()

        object Expired : PlaybackFailureType()

        object Cancelled : PlaybackFailureType()

        object Warning : PlaybackFailureType()

        object Fatal : PlaybackFailureType()
    }
}
