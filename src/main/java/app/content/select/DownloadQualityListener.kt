/*
 * Callback for a chosen download quality for a stream, plus an optional dismissal hook that does
 * nothing by default.
 */
package app.content.select

import app.download.DownloadMediaQuality
import com.dalrera.android.tv.v2.model.MediaStream

interface DownloadQualityListener {
    fun onQualitySelected(mediaStream: MediaStream, downloadQuality: DownloadMediaQuality)
    fun onDismiss(mediaStream: MediaStream) {}
}
