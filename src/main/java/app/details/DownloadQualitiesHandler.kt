/*
 * Receives the download-quality lookup for one stream. A result with data makes the fragment show
 * those qualities for the stream. A result without data shows the message from NetworkErrorHelper
 * and then resets the fragment's download state.
 */
package app.details

import app.activityhelper.NetworkErrorHelper
import app.download.DownloadException
import app.download.DownloadMediaQualityList
import com.dalrera.android.tv.v2.model.DataResult
import com.dalrera.android.tv.v2.model.MediaStream

internal class DownloadQualitiesHandler(
    private val fragment: ContentFipFragment,
    private val stream: MediaStream
) : (DataResult<DownloadMediaQualityList, DownloadException>?) -> Unit {
    override fun invoke(result: DataResult<DownloadMediaQualityList, DownloadException>?) {
        // A null result is ignored, so the fragment keeps its current download state.
        if (result != null) {
            result.data?.let { downloadMediaQualities ->
                fragment.showDownloadQualities(stream, downloadMediaQualities)
            } ?: run {
                val context = fragment.requireContext()
                fragment.showDownloadError("", NetworkErrorHelper.getErrorMessage(context))
                fragment.resetDownloadState()
            }
        }
    }
}
