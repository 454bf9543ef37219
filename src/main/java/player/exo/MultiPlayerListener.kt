package player.exo

import media.player.MediaPlayer.MediaPlayerListener
import media.player.MediaPlayer.PlaybackState
import media.player.MediaPlayer.PlayerError
import media.player.ScteEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A MediaPlayerListener implementation that allows managing multiple listeners.
 */
class MultiPlayerListener : MediaPlayerListener {

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(MultiPlayerListener::class.java)
    }

    /**
     * A set of listeners to trigger.
     * Note: When a listener is added or removed, a copy on write occurs to avoid concurrency issues
     */
    private val listeners: CopyOnWriteArrayList<MediaPlayerListener> = CopyOnWriteArrayList()

    /**
     * Current player state to avoid multiple triggers of same state
     */
    private var currentState: PlaybackState? = null

    /**
     * Add a listener to this multi player listener
     * @param listener the listener to add
     */
    fun addListener(listener: MediaPlayerListener) {
        // Each listener is held once, so it receives each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        listeners.forEach { }
    }

    /**
     * Remove a listener from this multi player listener
     * @param listener the listener to remove
     */
    fun removeListener(listener: MediaPlayerListener) {
        listeners.remove(listener)
        listeners.forEach { }
    }

    override fun onError(type: PlayerError, exception: Exception) {
        // CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove listeners
        // during dispatch without a ConcurrentModificationException.
        listeners.forEach {
            it.onError(type, exception)
        }
    }

    override fun onStateChanged(state: PlaybackState) {
        // A repeated state is dropped. Since currentState starts as null, the first state is
        // always forwarded. A listener added later is not told the current state.
        if (currentState != state) {
            currentState = state
            listeners.forEach {
                it.onStateChanged(state)
            }
        }
    }

    /**
     * Unlike state changes, these events are forwarded every time, even when the values repeat.
     */
    override fun onVideoSizeChanged(width: Int, height: Int, pixelWidthHeightRatio: Float) {
        listeners.forEach {
            it.onVideoSizeChanged(width, height, pixelWidthHeightRatio)
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        listeners.forEach {
            it.onIsPlayingChanged(isPlaying)
        }
    }

    override fun onScteEvent(position: Long, event: ScteEvent) {
        listeners.forEach {
            it.onScteEvent(position, event)
        }
    }
}
