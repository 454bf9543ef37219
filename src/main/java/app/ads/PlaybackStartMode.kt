package app.ads

/**
 * Playback start mode to be used.
 */
enum class PlaybackStartMode(private val wsValue: String) {
    /**
     * Use default mode.
     */
    STANDARD("standard"),

    /**
     * Start a linear from its beginning.
     */
    RESTART("restart"),

    /**
     * Continue playing of linear/vod media from place where playback stopped.
     */
    CONTINUE_WATCHING("reprise")
}
