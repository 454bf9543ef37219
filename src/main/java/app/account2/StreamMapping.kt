/*
 * Converts raw live, recording and catalogue stream entries into DrmMediaStream lists and maps
 * format and DRM strings to MediaStream enums. Entries with empty URLs are dropped everywhere.
 * Catalogue offers also drop FairPlay entries, and live and recording URLs can be rewritten when
 * HD is forced.
 */
package app.account2

import android.net.Uri
import com.dalrera.android.tv.gen8.model.Gen8Stream
import com.dalrera.android.tv.gen8.model.content.option.PlayableItemOptionOffer
import com.dalrera.android.tv.live.model.LiveStream
import com.dalrera.android.tv.record.model.RecordSession
import com.dalrera.android.tv.record.model.RecordStream
import com.dalrera.android.tv.v2.model.DrmMediaStream
import com.dalrera.android.tv.v2.model.MediaStream

internal fun RecordSession.getDrmStreams(forceHdStreams: Boolean) = this.recordStreams.mapRecordStreams(forceHdStreams)

internal fun PlayableItemOptionOffer.getDrmStreams() = this.streams.mapOfferStreams()

internal fun List<LiveStream>.getDrmStreams(forceHdStreams: Boolean) = this.mapLiveStreams(forceHdStreams)

/**
 * The FairPlay check ignores case, so "FAIRPLAY" and "fairplay" are both removed.
 */
private fun List<Gen8Stream>.mapOfferStreams() =
    this.filter { it.url.isNotEmpty()
        && !it.drm.equals("fairplay", true)
    }
        .map {
            DrmMediaStream(
                Uri.parse(it.url),
                it.format.toStreamType(),
                it.drm.toDrmType()
            )
        }

private fun List<RecordStream>.mapRecordStreams(forceHdStreams: Boolean) =
    this.filter { it.getUrl().isNotEmpty() }
        .map {
            var url = it.getUrl()
            if (forceHdStreams) {
                // Replaces every occurrence of "dash_dyn_wide_sd" with "dash_dyn_wide", and URLs
                // without that substring stay unchanged.
                url = url.replace("dash_dyn_wide_sd", "dash_dyn_wide")
            }
            DrmMediaStream(
                Uri.parse(url),
                it.getFormat().toStreamType(),
                it.getDrm().toDrmType())
        }

/**
 * Matching is exact, so only fully upper- or lower-case names are recognised; "Dash" maps to
 * UNKNOWN.
 */
internal fun String.toStreamType() = when (this) {
    "DASH", "dash" -> MediaStream.StreamProtocol.DASH
    "HLS", "hls" -> MediaStream.StreamProtocol.HLS
    "HSS", "hss" -> MediaStream.StreamProtocol.SS
    else -> MediaStream.StreamProtocol.UNKNOWN
}

/**
 * Widevine is recognised only as "WIDEVINE" in capitals, while PlayReady accepts "PLAYREADY" or
 * "pr". Anything else, lowercase "widevine" included, becomes NONE.
 */
internal fun String.toDrmType() = when (this) {
    "WIDEVINE" -> MediaStream.StreamProtection.WIDEVINE
    "PLAYREADY", "pr" -> MediaStream.StreamProtection.PLAYREADY
    else -> MediaStream.StreamProtection.NONE
}

private fun List<LiveStream>.mapLiveStreams(forceHdStreams: Boolean) =
    this.filter { it.url.isNotEmpty() }
        .map {
            var url = it.url
            if (forceHdStreams) {
                // Applies the same rewrite as for recordings, so forcing HD affects live and
                // recording lists alike.
                url = url.replace("dash_dyn_wide_sd", "dash_dyn_wide")
            }
            DrmMediaStream(
                Uri.parse(url),
                it.format.toStreamType(),
                it.drm.toDrmType())
        }
