package app.injector

import android.view.View
import app.deeplink2.ChannelItem
import com.dalrera.android.tv.v2.model.MediaStream
import media.player.MediaPlayer
import player.exo.PlaybackConfig.PlayerController

/**
 * Tells the live session service which channel the player plays: the session of a
 * session-controlled channel starts with its stream and stops with the player.
 */
internal class LiveSessionPlayerController(
    private val injector: AbstractGen8Injector,
) : PlayerController {

    override fun attachView(videoView: View) {
    }

    override fun bindPlayer(player: MediaPlayer) {
    }

    override fun playStream(mediaStream: MediaStream?) {
        val content = mediaStream?.mediaContent as? ChannelItem ?: return
        val channel = injector.channelRepository.getChannelByEpgId(content.epgId) ?: return
        injector.liveSessionDataService.onChannelSelected(channel, false)
    }

    override fun stop() {
        injector.liveSessionDataService.stop()
    }
}
