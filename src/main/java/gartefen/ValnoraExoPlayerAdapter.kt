/*
 * Subclasses ExoMediaPlayer to tie one analytics plugin to the player's lifecycle. Construction
 * builds the options, the plugin and the error reporter, then registers a playback listener. Each
 * created ExoPlayer is attached to a Media3ValnoraPlugin that is reused while it exists. Release
 * detaches and clears the adapters so that the next creation builds new ones. A stop fires the
 * analytics stop before the parent stops.
 */
package gartefen

import android.content.Context
import android.os.Handler
import androidx.media3.exoplayer.ExoPlayer
import player.exo.ExoMediaPlayer
import player.exo.PlaybackConfig
import videoanalytics.AnalyticsPlugin
import videoanalytics.Media3AdsAdapter

/**
 * Bridges ExoMediaPlayer with the valnora sdk.
 */
class ValnoraExoPlayerAdapter(
    context: Context,
    handler: Handler,
    exoMediaPlayerCallbackOrigin: PlaybackConfig,
    private val valnoraConfig: ValnoraConfig,
    valnoraCallback: ValnoraCallback
) : ExoMediaPlayer(context, handler, exoMediaPlayerCallbackOrigin) {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(ValnoraExoPlayerAdapter::class.java)
    }

    /**
     * Declaration order matters: plugin needs optionsFactory's options, and errorReporter needs
     * plugin.
     */
    private val optionsFactory = ValnoraOptionsFactory(context, valnoraConfig, valnoraCallback)

    private val plugin = AnalyticsPlugin(optionsFactory.buildOptions(), context)

    private var adPlugin: Media3AdsAdapter? = null

    private val errorReporter = ValnoraErrorReporter(plugin, valnoraCallback)

    private var media3Plugin: Media3ValnoraPlugin? = null

    /**
     * Runs after the properties above are set, so the listener gets the plugin, the reporter and
     * the factory already built.
     */
    init {
        addListener(ValnoraPlayerListener(plugin, errorReporter, optionsFactory))
    }

    override fun onPlayerCreated(exoMediaPlayer: ExoPlayer) {
        super.onPlayerCreated(exoMediaPlayer)
        //Make sure not to replace any already existing media plugin
        media3Plugin?.also {
            it.setPlayer(exoMediaPlayer)
        } ?: Media3ValnoraPlugin(exoMediaPlayer).apply {
            setBandwidthMeter(bandwidthMeter)
            plugin.setAdapter(this)
            media3Plugin = this
        }
        // With ads enabled, player creation attaches or reuses the ad adapter and then always
        // fails with IllegalStateException.
        if (valnoraConfig.isAdEnabled) {
            adPlugin?.also {
                it.setPlayer(exoMediaPlayer)
            } ?: Media3AdsAdapter(exoMediaPlayer).also {
                plugin.setAdsAdapter(it)
                adPlugin = it
            }
            throw IllegalStateException("Media3 Player with Ad is not yet supported by Valnora. " +
                "Setup ValnoraConfig.enableAd to false or wait for next player release.")
        }
    }

    override fun releasePlayer(exoMediaPlayer: ExoPlayer) {
        media3Plugin?.setPlayer(null)
        adPlugin?.setPlayer(null)

        // Called after both adapters lose their player, and before the references are cleared.
        plugin.removeAdapter(true)

        // Clearing these makes the next onPlayerCreated build new adapters instead of reusing the
        // detached ones.
        media3Plugin = null
        adPlugin = null

        super.releasePlayer(exoMediaPlayer)
    }

    override fun stopInternal() {
        // The stop is reported before the parent stops the player.
        plugin.fireStop()
        super.stopInternal()
    }
}
