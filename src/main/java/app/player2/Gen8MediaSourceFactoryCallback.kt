/*
 * Supplies media source settings to the player: a fixed target offset, plus the HTTP client
 * builder and user agent taken from AppInfo. Stream sources come only from the download
 * repository. createStreamSource returns a prepared download for VOD or replay streams and throws
 * MediaSourceException in every other case.
 */
package app.player2

import androidx.media3.exoplayer.source.MediaSource
import app.download.DownloadException
import app.injector.Gen8Injector
import app.network.cookie.MediaSourceFactoryCallback
import app.settings.AppInfo
import com.dalrera.android.tv.v2.model.MediaStream

class Gen8MediaSourceFactoryCallback(
    private val contextProvider: AppInfo,
    private val gen8Injector: Gen8Injector
) : MediaSourceFactoryCallback() {

    /**
     * Returned as a constant: 10000 ms, which is ten seconds.
     */
    override fun getTargetOffsetMs(): Long = 10000L

    override fun getHttpClientBuilder(): okhttp3.OkHttpClient.Builder = contextProvider.httpClientBuilder

    override fun getUserAgent(): String = contextProvider.baseUrl

    @Throws(MediaSourceFactoryCallback.MediaSourceException::class)
    override fun createStreamSource(mediaStream: MediaStream): MediaSource {
        if(mediaStream.type == MediaStream.ContentType.VOD || mediaStream.type == MediaStream.ContentType.REPLAY) {
            gen8Injector.downloadRepository?.let { downloadStore ->
                try {
                    val mediaSource = downloadStore.prepareDownload(mediaStream)
                    // Only a MediaSource result is returned. Any other result, a null repository,
                    // or a DownloadException falls through to the throw below.
                    if (mediaSource is MediaSource) { return mediaSource}
                } catch (de: DownloadException) { /* we stay on the exception management below */ }
            }
        }
        throw MediaSourceFactoryCallback.MediaSourceException()
    }

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(Gen8MediaSourceFactoryCallback::class.java)
    }
}
