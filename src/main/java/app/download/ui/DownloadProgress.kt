/*
 * Sets a ProgressBar's mode and value from a download status, then calls makeVisible on it for
 * every handled status.
 */
package app.download.ui

import android.widget.ProgressBar
import app.download.DownloadStatus
import app.extension.makeVisible

fun ProgressBar.bindProgress(downloadStatus: DownloadStatus, progress: Float?) {
    when (downloadStatus) {
        DownloadStatus.IDLE -> {
            isIndeterminate = true
            setProgress(1)
            makeVisible()
        }

        DownloadStatus.QUEUED, DownloadStatus.DOWNLOADING -> {
            isIndeterminate = false
            // The Float is truncated, so 42.7f becomes 42; with no progress value, an active
            // download starts at 0.
            progress?.let { setProgress(it.toInt()) } ?: setProgress(0)
            makeVisible()
        }

        DownloadStatus.STOPPED, DownloadStatus.FAILED, DownloadStatus.CORRUPTED, DownloadStatus.DOWNLOADED -> {
            isIndeterminate = false
            // When no progress value is given, finished, stopped or failed downloads show a full
            // bar of 100.
            progress?.let { setProgress(it.toInt()) } ?: setProgress(100)
            makeVisible()
        }

        else -> Unit
    }
}

fun ProgressBar.showIndeterminate() {
    isIndeterminate = true
    makeVisible()
}
