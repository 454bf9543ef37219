package app.download.ui

import app.download.DownloadStatus
import app.glide.Drawables
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import org.slf4j.LoggerFactory

/**
 * Utility object for download status operations.
 */
object DownloadStatusHelper {

    private val logger = LoggerFactory.getLogger(DownloadStatusHelper::class.java)

    /**
     * Extracts product IDs from a list of playable items, without duplicates.
     * Only includes items that are downloadable.
     */
    fun extractOptionNames(playableItems: List<PlayableItem>?): List<String> {
        // A null list gives an empty list; items with no offer, not downloadable, or with no
        // productId are dropped, and distinct keeps first-seen order.
        return playableItems?.mapNotNull { item ->
            val option = item.option
            val offer = option?.playableOffer

            if (offer?.downloadable == true) {
                item.option?.productId
            } else {
                null
            }
        }?.distinct() ?: emptyList()
    }

    /**
     * Returns the appropriate label resource ID based on download status.
     */
    fun getStatusLabelRes(downloadStatus: DownloadStatus): Int {
        return when (downloadStatus) {
            DownloadStatus.FAILED,
            DownloadStatus.CORRUPTED -> Drawables.errorLabel

            DownloadStatus.QUEUED,
            DownloadStatus.DOWNLOADING,
            DownloadStatus.DOWNLOADED -> Drawables.downloadingLabel

            DownloadStatus.STOPPED -> Drawables.stoppedLabel

            // -1 means no label, so callers must check it before using it as a resource.
            DownloadStatus.IDLE -> -1
        }
    }

    /**
     * Determines if the progress indicator should be visible.
     */
    fun isProgressVisible(downloadStatus: DownloadStatus, percentDownloaded: Float): Boolean {
        // FAILED and CORRUPTED never show progress; other states show it only once
        // percentDownloaded is above 0.
        return when (downloadStatus) {
            DownloadStatus.FAILED,
            DownloadStatus.CORRUPTED -> false

            DownloadStatus.QUEUED,
            DownloadStatus.IDLE,
            DownloadStatus.DOWNLOADED,
            DownloadStatus.DOWNLOADING,
            DownloadStatus.STOPPED -> percentDownloaded > 0f
        }
    }
}
