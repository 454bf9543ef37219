package player.state

import valnora.ValnoraLog

open class SeekablePlayer<PlayerT>(player: PlayerT) : PlayerAdapter<PlayerT>(player) {
    // fields

    open val playbackSpeed: Double get() = when {
        // Reports 0.0 while paused and 1.0 otherwise; the real playback rate is never read here.
        flags.isPaused -> 0.0
        else -> 1.0
    }

    open val title: String? get() = null
    open val bitrate2: Long? get() = null
    open val bufferedDuration: Long? get() = null
    open val startPosition: Long? get() = null
    open val url: String? get() = null
    open val mimeType: String? get() = null
    open val streamId: String
        get() = TODO("Not yet implemented")
    open val duration: Long? get() = null
    open val position: Long? get() = null
    open val errorCode: Int? get() = TODO("Not yet implemented")
    open val speed: Double?
        get() = TODO("Not yet implemented")
    open val isLive: Boolean? get() = null
    open val height: Int? get() = null
    open val width: Int? get() = null
    open val mediaId2: String? get() = null
    open val autoPlay: Boolean?
        get() = TODO("Not yet implemented")
    open val metadata2: Map<*, *>? get() = null
    open val volume: Double?
        get() = TODO("Not yet implemented")


    /**
     * Opens a seek only after start and when no seek is already open. A running buffer becomes the
     * seek when convertBuffer is true; otherwise the call is dropped.
     */
    open fun fireSeekBegin(convertBuffer: Boolean = true, params: Map<String, String> = HashMap()) {
        // If using fw and trying to seek do not fire
        if (media?.isUsingFw() != true || media?.fwAdapter()?.isSeeking() != true) {
            // Check flag
            if (!flags.isStarted || flags.isSeeking) return

            // If it was buffering then stop that one and start seeking
            if (flags.isBuffering) {
                // If flag is down, do nothing
                if (!convertBuffer) return

                ValnoraLog.logDebug("Converting current buffer to seek")

                // Start firing seek
                tracker.subtitleTrack = tracker.videoTrack.copy()
                tracker.videoTrack.reset()
                flags.isBuffering = false
            } else tracker.subtitleTrack.start()
            flags.isSeeking = true

            // Alert the rest of the listeners
            val iterator = eventListeners.iterator()
            while (iterator.hasNext()) {
                val listener = iterator.next()
                if (listener is SeekListener) listener.onSeekBegin(convertBuffer, params)
            }
        }
    }

    fun fireSeekEndDefault() {
        fireSeekEnd()
    }

    /**
     * Closes only a seek opened by fireSeekBegin; later calls return early until the next begin.
     */
    open fun fireSeekEnd(params: Map<String, String> = HashMap()) {
        // If using fw and trying to seek do not fire
        if (media?.isUsingFw() != true || media?.fwAdapter()?.isSeeking() != true) {
            // Check flag
            if (!flags.isStarted || !flags.isSeeking) return

            // Stop timer
            flags.isSeeking = false
            tracker.subtitleTrack.stop()

            // Alert the rest of the listeners
            metadata
            val iterator = eventListeners.iterator()
            while (iterator.hasNext()) {
                val listener = iterator.next()
                if (listener is SeekListener) listener.onSeekEnd(params)
            }
        }
    }


    // inner declarations

    interface SeekListener : PlaybackEventListener {
        fun onSeekBegin(convertBuffer: Boolean, params: Map<String, String>)
        fun onSeekEnd(params: Map<String, String>)
    }
}
