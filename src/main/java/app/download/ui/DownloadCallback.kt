/*
 * Callback for reporting one changed download item, or a full refresh.
 */
package app.download.ui

import app.download.DownloadItem

interface DownloadCallback {
    fun onDownloadChanged(downloadItem: DownloadItem)
    fun onRefresh()
}
