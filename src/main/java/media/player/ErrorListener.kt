package media.player

import com.dalrera.android.tv.v2.model.MediaPlayerError

/**
 * Listener interface for error handle only
 */
interface ErrorListener {
    //Error management section
    /**
     * Called when an error occurred and associate an error [MediaPlayerError]
     * @param mediaPlayerError [MediaPlayerError] representing the error
     */
    fun onPlayerError(mediaPlayerError: MediaPlayerError) {}
    /**
     * Called only if [onPlayerError] is already called previously
     * An exception can be attached with the error
     * @param mediaPlayerError [MediaPlayerError] representing the error
     * @param exception [Exception] that have fire the error
     */
    fun onPlayerErrorWithCause(mediaPlayerError: MediaPlayerError, exception: Exception) {}
    /**
     * Called when thread reach max Drm session number allowed by device
     * @param drmSessionNumber current number of Drm sessions
     * @param drmMaxOpenedSessionNumber maximum number of Drm sessions, null if Drm system not started
     */
    fun onDrmMaxSessions(drmSessionNumber : Int, drmMaxOpenedSessionNumber : Int?) {}
}
