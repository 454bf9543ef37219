package app.download

import com.dalrera.android.tv.v2.model.MediaStream

/**
 * Represent a download item from creation to deletion
 */
open class DownloadItem constructor(
    /**
     * The profile associated to this download item
     */
    val profile: DownloadMediaProfile,
    /**
     * The status of the download item
     */
    val downloadStatus: DownloadStatus,
    /**
     * The quality of this [DownloadItem]
     */
    val downloadQuality: DownloadQuality,

    /**
     * The [MediaStream] this [DownloadItem] apply on
     */
    val mediaStream: MediaStream?,

    /**
     * The downloaded part of this [DownloadItem]
     */
    val percentDownloaded: Float,

    /**
     * The estimated size of this [DownloadItem] in bytes
     */
    val estimatedSizeInBytes: Long
) {


}
