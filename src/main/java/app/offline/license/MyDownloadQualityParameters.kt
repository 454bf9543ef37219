package app.offline.license

import androidx.media3.exoplayer.offline.DownloadHelper
import app.download.DownloadQualityParameter

/**
 * Renderer, group and track indices selecting the stream to download
 */
class MyDownloadQualityParameters(val rendererIndex: Int, val groupIndex: Int, val trackIndex: Int, val downloadHelper: DownloadHelper) : DownloadQualityParameter() {
    /**
     * The download helper is left out; only the three indices are shown.
     */
    override fun toString(): String {
        return "MyDownloadQualityParameters(rendererIndex=$rendererIndex, groupIndex=$groupIndex, trackIndex=$trackIndex)"
    }
}
