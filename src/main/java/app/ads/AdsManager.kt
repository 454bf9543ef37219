/*
 * Contract for owning an ads loader across a player's life: build ad media sources from a VAST
 * document or URL, bind player and view, skip ads and release.
 */
package app.ads

import androidx.media3.common.AdViewProvider
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import androidx.media3.ui.PlayerView

interface AdsManager {
    fun release()

    fun attachPlayerView(playerView: PlayerView)

    fun setPlayer(player: Player?)

    fun stopAds()

    fun setListener(listener: AdsLoaderListener?)

    /**
     * The nullable return lets an implementation give no source, as ReplayAdManager does for a
     * null response.
     */
    fun createMediaSourceFromVastResponse(
        contentMediaSource: MediaSource,
        vastResponse: String?,
        player: ExoPlayer?,
        adViewProvider: AdViewProvider,
    ): AdsMediaSource?

    fun createMediaSourceFromVastUrl(
        contentMediaSource: MediaSource,
        vastUrl: String?,
        player: ExoPlayer?,
        adViewProvider: AdViewProvider,
    ): AdsMediaSource?
}
