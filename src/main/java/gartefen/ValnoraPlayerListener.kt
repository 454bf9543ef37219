package gartefen

import androidx.annotation.WorkerThread
import com.dalrera.android.tv.v2.model.MediaPlayerError
import media.player.MediaPlayer
import media.player.MediaPlayer.ReloadPolicy
import media.player.PlaybackListener
import media.player.PlaybackListener.MediaInfo2
import videoanalytics.AnalyticsPlugin

/**
 * Actual implementation of [PlaybackListener] in order to actually Valnora plugin service
 * and report media events for current playback.
 */
class ValnoraPlayerListener(
    private val plugin: AnalyticsPlugin,
    private val valnoraErrorReporter: ValnoraErrorReporter,
    private val optionsDelegate: ValnoraOptionsFactory
) : PlaybackListener {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(ValnoraPlayerListener::class.java)
    }

    /**
     * Host of the last loaded stream.
     */
    private var lastHost: String? = null

    override fun onPlayerError(mediaPlayerError: MediaPlayerError) {
        valnoraErrorReporter.handleError(mediaPlayerError)
    }

    override fun onVolumeChanged(volume: Int) {
        plugin.options.apply {
            setVolume(volume.toLong())
        }
    }

    override fun onLoadRequested(
        mediaInfo: MediaInfo2,
        mediaPlayer: MediaPlayer,
        reloadingType: ReloadPolicy
    ) {
        // Loads without a stream are ignored entirely.
        mediaInfo.stream?.also {
            // fireStop runs only for a fresh load or a reload that resets the error counter; other
            // reload policies skip it.
            when (reloadingType) {
                ReloadPolicy.NONE,
                ReloadPolicy.RELOAD_WITH_ERROR_COUNTER_RESET -> {
                    plugin.fireStop()
                }
                else -> { }
            }

            // Options are rebuilt for every load; title and token are then set only when non-null.
            plugin.setOptions(optionsDelegate.buildMediaOptions(mediaInfo))
            mediaInfo.title?.also { title ->
                plugin.options.apply {
                    setContentTitle(title)
                }
            }
            mediaInfo.token?.also { token ->
                plugin.options.apply {
                    setContentToken(token)
                }
            }
            lastHost = it.streamUri?.host
        }
    }

    /**
     * Forward to client
     */
    override fun onPlayerErrorWithCause(mediaPlayerError: MediaPlayerError, exception: Exception) {
        valnoraErrorReporter.reportException(mediaPlayerError, exception)
    }

    /**
     * When the requested url starts a new chain, reports it and its host details to valnora.
     */
    @WorkerThread
    override fun onUrlRequested(url: String, host: String, startNewChain: Boolean) {
        // URLs that start no new chain are ignored.
        if (startNewChain) {
            plugin.options.setResource(url)
            plugin.options.setRequestedUrl(url)
            // The host must hold four word groups joined by hyphens before media.example. For
            // example, a-b-c-d.media.example gives name a and stack d. Unmatched hosts set only
            // the two URL fields.
            Regex("([\\w]+)-([\\w]+)-([\\w]+)-([\\w]+).media.example").find(host)?.apply {
                val pName = destructured.component1()
                val pDatacenter = destructured.component2()
                val pComponent = destructured.component3()
                val pStack = destructured.component4()

                plugin.options.setServerName(pName)
                plugin.options.setServerStack(pStack)
            }
        }
    }
}
