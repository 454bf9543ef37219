/*
 * Groups named buffering limits for playback loading, with times in milliseconds and a byte
 * target. The companion exposes two shared instances: a default, and a trick-mode variant that
 * starts playback without waiting for buffer.
 */
package app.player.config

data class LoadControlConfiguration(val name: String,
                                     val minBufferMs: Int = 60000,
                                     val maxBufferMs: Int = 180000,
                                     val bufferForPlaybackMs: Int = 2500,
                                     val bufferForPlaybackAfterRebufferMs: Int = 5000,
                                     val targetBufferBytes: Int = 64 * 1024 * 1024,
                                     val prioritizeTimeOverSizeThresholds: Boolean = false) {
    companion object {
        private val DEFAULT = LoadControlConfiguration("load_control_conf_default")
        fun getDefault() = DEFAULT

        /**
         * Positional arguments keep the 60000 and 180000 ms bounds but set both playback-start
         * buffers to 0. targetBufferBytes stays 67108864.
         */
        private val TRICK_MODE_DEFAULT = LoadControlConfiguration("trick_mode_load_control_conf_default", 60000, 180000, 0, 0)
        fun getTrickMode() = TRICK_MODE_DEFAULT
    }
}
