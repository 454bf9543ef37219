/*
 * Extends the base flags with paused and muted playback state.
 */
package app.flags

open class PlaybackFlags : BaseFlags() {
    private var paused = false
    private var muted = false

    open var isPaused: Boolean
        get() = paused
        set(value) {
            paused = value
        }

    open var isMuted: Boolean
        get() = muted
        set(value) {
            muted = value
        }

    /**
     * Only paused is cleared; muted keeps its value across reset.
     */
    override fun reset() {
        super.reset()

        isPaused = false
    }
}
