/*
 * Wraps the system AudioManager to request and abandon audio focus through the compat API, and
 * hands out a cached FocusChangeListener per player that reacts to focus changes. requestFocus
 * stores the request so that abandonFocus and isPauseOnDucking can use it later; until then,
 * abandonFocus does nothing and isPauseOnDucking returns false. The listener asks its handler
 * through isPauseOnDucking whether to duck or pause, and calls abandonFocus itself on a permanent
 * loss.
 */
package app.bitrate

import android.content.Context
import android.media.AudioManager
import android.media.AudioManager.AUDIOFOCUS_GAIN
import android.media.AudioManager.AUDIOFOCUS_LOSS
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
import androidx.media.AudioAttributesCompat.CONTENT_TYPE_SPEECH
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import org.slf4j.LoggerFactory
import player.exo.ExoMediaPlayer

class AudioFocusHandler(context: Context) {

    private val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var focusListener: FocusChangeListener? = null
    private var focusRequest: AudioFocusRequestCompat? = null

    /**
     * Reuses the cached listener while it belongs to the same player. A different player replaces
     * it, which drops the old listener's remembered playing state.
     */
    fun getFocusListener(player: ExoMediaPlayer): AudioManager.OnAudioFocusChangeListener {
        return focusListener?.takeIf { it.player == player }
            ?: FocusChangeListener(this, player).also { focusListener = it }
    }

    /**
     * The request is stored even when it is not granted, so abandonFocus will still pass it to the
     * system.
     */
    fun requestFocus(focusRequest: AudioFocusRequestCompat): Boolean {
        this.focusRequest = focusRequest
        val result = AudioManagerCompat.requestAudioFocus(audioManager, focusRequest)
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    fun abandonFocus() {
        focusRequest?.let {
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, it)
        }
    }

    /**
     * True when the stored request asks to pause instead of duck, or when its attributes mark
     * speech content.
     */
    fun isPauseOnDucking(): Boolean {
        return focusRequest?.let {
            it.willPauseWhenDucked() || it.audioAttributesCompat.contentType == CONTENT_TYPE_SPEECH
        } ?: false
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(AudioFocusHandler::class.java)
    }

    private class FocusChangeListener(
        private val audioFocusHandler: AudioFocusHandler,
        val player: ExoMediaPlayer
    ) : AudioManager.OnAudioFocusChangeListener {
        /**
         * Set when a transient loss pauses the player, so the next gain resumes only playback that
         * was really running.
         */
        private var wasPlayingBeforeFocusLoss = false

        override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                // Lower the volume, or pause when ducking should pause.
                AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    if (!audioFocusHandler.isPauseOnDucking()) {
                        player.setVolume(0.2f) // Custom volume for transient focus
                    } else {
                        wasPlayingBeforeFocusLoss = player.isPlaying()
                        player.pausePlayback()
                    }
                }

                // Pause playback.
                AUDIOFOCUS_LOSS_TRANSIENT -> {
                    wasPlayingBeforeFocusLoss = player.isPlaying()
                    player.pausePlayback()
                }

                // Stop playback and release focus
                AUDIOFOCUS_LOSS -> {
                    // A permanent loss clears the flag, so a later gain will not restart playback.
                    wasPlayingBeforeFocusLoss = false
                    player.stop()
                    audioFocusHandler.abandonFocus()
                }

                // Resume playback, restore volume.
                AUDIOFOCUS_GAIN -> {
                    // After resuming a paused player the volume is left unchanged. Only a player
                    // that kept playing while ducked at 0.2 is set back to 1.0.
                    if (wasPlayingBeforeFocusLoss) {
                        player.resumePlayback()
                        wasPlayingBeforeFocusLoss = false
                    } else if (player.isPlaying()) {
                        player.setVolume(1.0f) // Restore volume to normal
                    }
                }
            }
        }

        companion object {
            private val LOG = LoggerFactory.getLogger(FocusChangeListener::class.java)
        }
    }
}
