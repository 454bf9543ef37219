package app.offline.license

import app.download.DownloadItem as BaseDownloadItem
import app.download.DownloadMediaProfile
import app.download.DownloadQuality
import app.download.DownloadStatus
import com.dalrera.android.tv.v2.model.MediaStream

/**
 * Describes a download item and some of its metadata
 */
class DownloadItem internal constructor(
    downloadStatus: DownloadStatus,
    downloadQuality: DownloadQuality,
    mediaStream: MediaStream?,
    progressInPercent: Float,
    estimatedSizeInBytes: Long
) : BaseDownloadItem(
    DownloadMediaProfile.defaultProfile,
    downloadStatus,
    downloadQuality,
    mediaStream,
    progressInPercent,
    estimatedSizeInBytes
) {
    /**
     * Replaces the inherited string form, so every instance prints as empty text and none of its
     * fields appear when it is turned into a string.
     */
    override fun toString(): String {
        return ""
    }
}
