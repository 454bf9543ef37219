package app.offline.license

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.scheduler.Requirements
import androidx.media3.exoplayer.trackselection.MappingTrackSelector
import app.download.DownloadErrorType
import app.download.DownloadException
import app.download.DownloadMediaStream
import app.download.DownloadQuality
import app.download.DownloadRestrictions
import app.download.DownloadStatus
import app.download.DownloadItem as BaseDownloadItem
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.gson.Gson
import kotlin.math.roundToLong

/**
 * Estimates the size in bytes of a sub media item
 * @param manifest the [DashManifest] of the media
 * @return the estimated size in bytes
 */
private fun Format.estimateSizeBytes(manifest: Any?): Long =
    (manifest as DashManifest).durationMs * bitrate / 8000

/**
 * Estimates the size in megabytes of a sub media item
 * @param manifest the [DashManifest] of the media
 * @return the estimated size in megabytes
 */
internal fun Format.estimateSizeMb(manifest: Any?): Int = (estimateSizeBytes(manifest) / 1024 / 1024).toInt()

/**
 * Returns the id of the media content, if any
 */
internal fun MediaStream.getMediaId(): String? {
    return mediaContent?.id
}

/**
 * Returns the download quality from the video height
 */
internal fun Format.getQuality(): DownloadQuality {
    // A negative height such as Format.NO_VALUE (-1) matches neither range and yields MAXIMUM.
    return when (this.height) {
        in 0..400 -> DownloadQuality.MINIMUM
        in 401..700 -> DownloadQuality.STANDARD
        else -> DownloadQuality.MAXIMUM
    }
}

/**
 * Converts the [MediaStream] to a [ByteArray]
 */
internal fun MediaStream.toDownloadData(converter: MediaContentConverter): ByteArray {
    // The media content is stored as JSON produced by the converter, so converter changes affect
    // every stored download.
    val dms = DownloadMediaStream(
        vastUri?.toString(),
        type,
        entitlementId,
        converter.toJson(mediaContent),
        streamUri?.toString(),
        streamProtocol,
        streamProtection,
        isDashHD
    )
    // The bytes become the download request data. toMediaStream decodes them with the same UTF-8
    // charset.
    return Gson().toJsonTree(dms).toString().toByteArray(Charsets.UTF_8)
}

/**
 * Creates a [Requirements] describing the current [DownloadRestrictions]
 * In short :
 *      - if wifi only : [Requirements.NETWORK_UNMETERED] requires an unmetered network for the current download
 *      - if wifi + mobiles operators : only [Requirements.NETWORK] requires the network for the current download
 */
internal fun DownloadRestrictions.getRequirements(): Requirements {
    // Wi-Fi only needs an unmetered network. Otherwise any network connection satisfies the
    // requirement.
    return if (this.wifiOnly) {
        Requirements(Requirements.NETWORK_UNMETERED)
    } else {
        Requirements(Requirements.NETWORK)
    }
}

/**
 * Converts this [Download] to a [DownloadItem]
 * @param converter [MediaContentConverter] used to read the media content
 *
 * @return [DownloadItem]
 */
@Throws(DownloadException::class)
internal fun Download.toDownloadItem(converter: MediaContentConverter): BaseDownloadItem {

    // Any other state, such as removing or restarting, maps to IDLE.
    val downloadStatus = when (state) {
        Download.STATE_QUEUED -> DownloadStatus.QUEUED
        Download.STATE_STOPPED -> DownloadStatus.STOPPED
        Download.STATE_DOWNLOADING -> DownloadStatus.DOWNLOADING
        Download.STATE_COMPLETED -> DownloadStatus.DOWNLOADED
        Download.STATE_FAILED -> DownloadStatus.FAILED
        else -> DownloadStatus.IDLE
    }

    // Above 90% the total is extrapolated exactly, e.g. 950_000_000 bytes at 95% gives
    // 1_000_000_000. Below that it is rounded to a multiple of 30_000_000, e.g. 100_000_000 at 25%
    // gives 400_000_000 / 30_000_000 = 13.3, then 13 * 30_000_000 = 390_000_000. Zero or an unset
    // (negative) percentage yields -1.
    val estimatedDownloadSize = when {
        this.percentDownloaded > 90 -> (this.bytesDownloaded * 100 / this.percentDownloaded).toLong()
        this.percentDownloaded > 0 -> 30_000_000 * (this.bytesDownloaded * 100 / this.percentDownloaded / 30_000_000).roundToLong()
        else -> -1L
    }

    // If the stored data cannot be read, the item is marked CORRUPTED and is given a stream
    // rebuilt from the request URI, so the download can still be listed.
    val mediaStream = try {
        request.data.toMediaStream(converter)
    } catch (e: DownloadException) {
        null
    }

    return DownloadItem(
        downloadStatus = if (mediaStream == null) DownloadStatus.CORRUPTED else downloadStatus,
        downloadQuality = DownloadQuality.STANDARD,
        mediaStream = mediaStream ?: MediaStream.newBuilder().setUri(request.uri.toString()).setProtocol(MediaDownloadServiceImpl.streamTypeOf(request.uri)).setMediaContent(MediaDownloadServiceImpl.DownloadItem(this)).build(),
        progressInPercent = this.percentDownloaded,
        estimatedSizeInBytes = estimatedDownloadSize
    )
}

/**
 * Converts [ByteArray] to an instance of [MediaStream]
 * @return [MediaStream]
 */
@Throws(DownloadException::class)
private fun ByteArray.toMediaStream(converter: MediaContentConverter): MediaStream {
    // Empty data is rejected before Gson parses it.
    if (isEmpty()) {
        throw DownloadException(
            DownloadErrorType.MEDIA_DOWNLOAD_CONVERT,
            "No data"
        )
    }

    // Only non-null fields are set, so missing JSON fields leave the builder defaults. Any
    // failure, including one from the converter, is rethrown as a DownloadException of type
    // MEDIA_DOWNLOAD_CONVERT.
    try {
        val gson = Gson().fromJson(String(this, Charsets.UTF_8), DownloadMediaStream::class.java)
        return MediaStream.newBuilder()
            .apply {
                gson.vastUri?.let { this.setVastUri(it) }
                gson.streamUri?.let { this.setUri(it) }
                gson.streamProtection?.let { this.setProtection(it) }
                gson.streamProtocol?.let { this.setProtocol(it) }
                gson.type?.let { this.setType(it) }
                gson.entitlementId?.let { this.setEntitlementId(it) }
                converter.fromJson(gson.mediaContent)?.let { this.setMediaContent(it) }
            }.build()
    } catch (t: Throwable) {
        throw DownloadException(
            DownloadErrorType.MEDIA_DOWNLOAD_CONVERT,
            t
        )
    }
}

/**
 * Returns true if this [MappingTrackSelector.MappedTrackInfo] contains tracks of the given renderer index and its type is supported.
 *
 * @param rendererIndex Renderer index
 * @return true if it has tracks, false otherwise
 */
internal fun MappingTrackSelector.MappedTrackInfo.hasTracksOfRenderer(rendererIndex: Int): Boolean {
    val trackGroupArray = getTrackGroups(rendererIndex)
    // A renderer with no track groups is never counted, whatever its type.
    return if (trackGroupArray.length == 0) {
        false
    } else {
        val trackType = getRendererType(rendererIndex)
        trackType.isSupportedTrackType()
    }
}

/**
 * Returns true if a given track type is supported (audio, video or text)
 */
private fun Int.isSupportedTrackType() = this == C.TRACK_TYPE_AUDIO || this == C.TRACK_TYPE_VIDEO || this == C.TRACK_TYPE_TEXT

/**
 * Returns a boolean indicating if any tracks are available.
 *
 * Will return true if tracks are available, otherwise false.
 */
internal fun MappingTrackSelector.MappedTrackInfo.hasAnyTrack(): Boolean {
    // This stops at the first renderer with supported tracks. When rendererCount is zero, the
    // result is false.
    for (rendererIndex in 0 until rendererCount) {
        if (hasTracksOfRenderer(rendererIndex)) {
            return true
        }
    }
    return false
}
