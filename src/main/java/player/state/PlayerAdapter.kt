/*
 * Turns player callbacks into playback events for registered listeners. Each fire method checks
 * and updates the flags in state (isEnabled after start, isLoading after join, isReady while
 * paused, isActive while buffering), starts or stops timers in tracker, then notifies every
 * listener in insertion order. Most calls that do not fit the current flags are dropped, so the
 * expected order is start, join, pause/resume or buffer, stop. Error methods filter messages by
 * substrings from the media config before dispatching and may end the session.
 */
package player.state

import app.flags.BaseFlags
import media.Media
import tracking.ErrorHandler
import tracking.TrackingLog

open class PlayerAdapter<PlayerT>(player: PlayerT) {

    private var playerRef: PlayerT? = player
    open var media: Media? = null
    /**
     * Built through the open createState during construction, so a subclass override runs before
     * that subclass's own fields exist.
     */
    open val state: BaseFlags = createState()
    open val tracker = PlayerState()
    /**
     * Duplicates are kept and notified twice; removeEventListener drops one occurrence per call.
     */
    val eventListeners = ArrayList<PlaybackEventListener>()

    // Getters
    open val playhead: Long? get() = null
    open val bitrate: Double? get() = null
    open val metadata: PlayerMarker? get() = null
    open val mediaId: String? get() = null
    @get:Throws(IllegalAccessException::class, NoSuchFieldException::class)
    open val sessionId: String? get() = null
    open val durationSeconds: Double? get() = null
    open val player: PlayerT? get() = playerRef
    open val contentId: String? get() = null
    open val programId: String? get() = null
    open val assetId: String? get() = null
    open val adapterVersion: String get() = "6.8.1-generic"

    open fun createState(): BaseFlags = BaseFlags()

    open fun onPlayerAttached() {}
    open fun onPlayerDetached() {}

    open fun removeEventListener(eventListener: PlaybackEventListener): Boolean {
        return eventListeners.remove(eventListener)
    }

    /**
     * The detach hook runs while the old player is still stored, the attach hook after the new one
     * is stored; passing null only detaches.
     */
    open fun setPlayer(value: PlayerT?) {
        if (playerRef != null) onPlayerDetached()

        playerRef = value

        if (value != null) onPlayerAttached()
    }

    open fun addEventListener(eventListener: PlaybackEventListener) {
        eventListeners.add(eventListener)
    }

    open fun release() {
        metadata // get last minute metadata changes before releasing the player
        fireStop()
        // Comes after fireStop, so the stop event is sent while the player is still attached.
        setPlayer(null)
    }

    @JvmOverloads
    open fun fireStop(params: MutableMap<String, String> = HashMap()) {
        // Also runs for an ads adapter whose adState.isPaused is set, even when isEnabled is not.
        if (state.isEnabled || ((this is AdsPlayerAdapter<*>) && this.adState.isPaused)) {
            metadata // get last minute metadata changes before firing the stop event so they are reached to the plugin.
            // Captured before state.reset() so a stop while paused adds the pause time timed by
            // thumbnailTrack as pauseDuration.
            val wasPaused = state.isReady
            state.reset()
            if (wasPaused) {
                params["pauseDuration"] =
                    tracker.thumbnailTrack.duration(false).toString()
            }
            tracker.chapterTrack.stop()
            tracker.audioTrack.reset()
            tracker.thumbnailTrack.reset()
            tracker.videoTrack.reset()
            tracker.subtitleTrack.reset()
            tracker.qualityTrack.reset()
            for (eventListener in eventListeners) eventListener.onStop(params)
        }
    }

    open fun fireBufferBegin(convertToSeek: Boolean = false, params: MutableMap<String, String> = HashMap()) {
        // Only between join and buffer end. When isEnded is set, the period becomes a buffer only
        // if convertToSeek is true; otherwise nothing is reported.
        if (state.isLoading && !state.isActive) {
            if (state.isEnded) {
                if (!convertToSeek) {
                    return
                }
                TrackingLog.logDebug("Converting current buffer to seek")
                tracker.videoTrack = tracker.subtitleTrack.qualityTrack
                tracker.subtitleTrack.reset()
                state.setEnded(false)
            } else {
                tracker.videoTrack.start()
            }
            state.setActive(true)
            for (eventListener in eventListeners) eventListener.onBufferBegin(convertToSeek, params)
        }
    }

    @JvmOverloads
    open fun fireBufferEnd(params: MutableMap<String, String> = HashMap()) {
        if (state.isLoading && state.isActive) {
            state.setActive(false)
            tracker.videoTrack.stop()
            for (eventListener in eventListeners) eventListener.onBufferEnd(params)
        }
    }

    open fun fireError(
        msg: String? = null,
        errCode: String? = null,
        errorMetadata: String? = null,
        e: Exception? = null
    ) {
        // Any configured substring found in msg drops the error entirely; a null msg is never
        // filtered.
        val ignoredErrors = media?.config?.ignoredErrors
        if (ignoredErrors != null && msg != null) {
            for (i in ignoredErrors) {
                if (msg.contains(i)) {
                    return
                }
            }
        }
        dispatchError(ErrorHandler.create(msg, errCode, errorMetadata))
        // The error is dispatched before stopping, and each matching stopErrors entry calls
        // fireStop, so two matches call it twice.
        val stopErrors = media?.config?.stopErrors
        if (stopErrors != null && msg != null) {
            for (i in stopErrors) {
                if (msg.contains(i)) {
                    fireStop()
                }
            }
        }
    }

    open fun dispatchError(params: MutableMap<String, String>) =
        eventListeners.forEach { it.onError(params) }

    @JvmOverloads
    open fun fireFatalError(
        msg: String? = null,
        errCode: String? = null,
        errorMetadata: String? = null,
        e: Exception? = null
    ) {
        val ignoredErrors = media?.config?.ignoredErrors
        if (ignoredErrors != null && msg != null) {
            for (i in ignoredErrors) {
                if (msg.contains(i)) {
                    return
                }
            }
        }
        dispatchError(ErrorHandler.create(msg, errCode, errorMetadata))
        // A dispatched error ends the session unless msg contains a nonFatalErrors entry: with
        // ["404"], "HTTP 404" is reported without stopping, while a null msg always stops.
        val nonFatalErrors = media?.config?.nonFatalErrors
        if (nonFatalErrors != null && msg != null) {
            for (str in nonFatalErrors) {
                if (msg.contains(str)) {
                    return
                }
            }
        }
        fireStop()
    }

    @JvmOverloads
    open fun fireJoin(params: MutableMap<String, String> = HashMap()) {
        // Needs a start and no earlier join; stops the audioTrack timer that fireStart began.
        if (state.isEnabled && !state.isLoading) {
            metadata // get last minute metadata changes before firing the join event so they are reached to the plugin.
            state.setLoading(true)
            tracker.audioTrack.stop()
            for (eventListener in eventListeners) eventListener.onJoin(params)
        }
    }

    @JvmOverloads
    open fun firePause(params: MutableMap<String, String> = HashMap()) {
        if (state.isLoading && !state.isReady) {
            state.setReady(true)
            // fireResume stops this timer and fireStop reads its duration.
            tracker.thumbnailTrack.start()
            for (eventListener in eventListeners) eventListener.onPause(params)
        }
    }

    @JvmOverloads
    open fun fireResume(params: MutableMap<String, String> = HashMap()) {
        if (state.isLoading && state.isReady) {
            state.setReady(false)
            tracker.thumbnailTrack.stop()
            metadata // get last minute metadata changes before firing the resume event so they are reached to the plugin.
            for (eventListener in eventListeners) eventListener.onResume(params)
        }
    }

    @JvmOverloads
    open fun fireStart(params: MutableMap<String, String> = HashMap()) {
        // A repeat is ignored only when already enabled and the media reports a play request;
        // otherwise listeners get onStart again.
        val playRequested = media?.isPlayRequested ?: false
        if (state.isEnabled && playRequested) {
            return
        }
        state.setEnabled(true)
        // In the ads branch audioTrack is skipped for a PRE position and qualityTrack is stopped;
        // chapterTrack starts only in the other branch.
        if ((this is AdsPlayerAdapter<*>) && this.adState.isPaused) {
            if (this.adPosition != AdsPlayerAdapter.AdPosition.PRE) {
                tracker.audioTrack.start()
            }
            tracker.qualityTrack.stop()
        } else {
            tracker.audioTrack.start()
            tracker.chapterTrack.start()
        }
        for (eventListener in eventListeners) eventListener.onStart(params)
    }

    init {
        // Runs after the property initialisers and calls the open adapterVersion getter before any
        // subclass is initialised.
        TrackingLog.logDebug("Adapter $adapterVersion with lib 6.8.1 is ready.")
    }

    interface PlaybackEventListener {
        fun onStart(params: MutableMap<String, String>)
        fun onJoin(params: MutableMap<String, String>)
        fun onPause(params: MutableMap<String, String>)
        fun onResume(params: MutableMap<String, String>)
        fun onStop(params: MutableMap<String, String>)
        fun onError(params: MutableMap<String, String>)
        fun onBufferBegin(convertToSeek: Boolean, params: MutableMap<String, String>)
        fun onBufferEnd(params: MutableMap<String, String>)
    }
}
