/*
 * Hands each download item it receives to openMediaStream on the held context.
 */
package app.more

import android.content.Context
import app.download.DownloadItem

private class DownloadHandler(private val context: Context) : (DownloadItem) -> Unit {

    override fun invoke(download: DownloadItem) {
        context.openMediaStream(download)
    }
}
