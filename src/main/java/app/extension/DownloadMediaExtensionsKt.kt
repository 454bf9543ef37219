/*
 * Formats download progress text and finds poster URLs for download items. The status text picks a
 * progress, done or empty string from the item's status, using a size in whole mebibytes. The
 * poster lookup reads the item's media content and passes its image list to the shared image-URL
 * helper.
 */
package app.extension

import android.content.Context
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.download.DownloadItem
import app.download.DownloadStatus
import app.glide.StringResources
import com.welvelia.android.gen8.core.model.Gen8MediaContent

fun DownloadItem.getDownloadStatusText(context: Context): String {
    // Integer division truncates to whole MiB: 5,000,000 bytes gives 4, and anything under 1 MiB
    // gives 0, which selects the no-size strings below.
    val size = estimatedSizeInBytes / 1024 / 1024
    // Scales the truncated size by the percentage; for example, size 4 at 50 percent gives 2.
    val downloaded = (size * percentDownloaded / 100f).toLong()
    val downloadPercent = percentDownloaded.toLong()
    return when(downloadStatus) {
        DownloadStatus.QUEUED,
        DownloadStatus.IDLE,
        DownloadStatus.DOWNLOADING,
        DownloadStatus.STOPPED -> when {
            size > 0 -> String.format(
                context.getString(StringResources.download_progress_with_size),
                downloadPercent, downloaded, size)
            else -> String.format(context.getString(StringResources.download_progress_no_size), downloadPercent)
        }
        DownloadStatus.DOWNLOADED,
        DownloadStatus.CORRUPTED -> when {
            size > 0 -> String.format(context.getString(StringResources.download_done_size), size)
            else -> ""
        }
        DownloadStatus.FAILED -> ""
    }
}

/**
 * Prefers the series images over the content's own images, so an episode shows its series poster.
 * Returns null when the media content is missing or is not a Gen8MediaContent.
 */
fun DownloadItem.getPosterUrl(context: Context): String? {
    val mediaContent = mediaStream?.mediaContent as? Gen8MediaContent
    val mediaImages = mediaContent?.gen8SerieInfo?.images ?: mediaContent?.images
    return mediaImages?.getImageUrl(context, ScreenFormat.FORMAT_2_3, ImageHeight.SMALL, withTitle = true)
}
