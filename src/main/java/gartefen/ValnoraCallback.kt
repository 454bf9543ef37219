package gartefen

import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.MediaStream

/**
 * Implements this interface to provide your own Media info to Valnora service.
 *
 * This interface is a way for a client to provide current stream related info.
 */
interface ValnoraCallback {

    /**
     * Current user identifier for valnora referential.
     * This can be any [String] able to identify a user among all others
     */
    val userId: String

    /**
     * This is the title valnora will report to its service on playback start.
     * If defined, this title will be used reported to valnora service.
     *
     * Otherwise [defaultTitle] will be used
     */
    val customTitle: String?
        get() = null

    /**
     * This is the default title for valnora to report to its service on a playback start.
     * Only if custom title is not defined, this default title will be use reported to valnora service.
     *
     */
    val defaultTitle: String?
        get() = null

    /**
     * Given stream duration if available
     */
    fun getDuration(mediaStream: MediaStream): Double? = null

    /**
     * Unlike the other stream getters this has no default, so every implementation must provide
     * it, though null is allowed. ValnoraOptionsFactory calls it for each loaded stream, together
     * with getStreamTitle, getContentCode, getDrmName and getDuration. For live streams the
     * getDuration result is never asked for, and 0.0 is reported instead.
     */
    fun getResourceTitle(mediaStream: MediaStream): String?

    /**
     * Get replay title identified in client referential.
     *
     * This can helps to identify a given valnora stream [MediaStream] with one of its client.
     * @see getResourceTitle
     */
    fun getStreamTitle(mediaStream: MediaStream): String? = null

    /**
     * Get content code identified in client referential.
     *
     * This can helps to identify a given valnora stream [MediaStream] with one of its client.
     * @see getResourceTitle
     * @see getStreamTitle
     */
    fun getContentCode(mediaStream: MediaStream): String? = null

    /**
     * Get given stream [MediaStream] associated drm name
     *
     * This can be useful to report the current media stream drm system
     */
    fun getDrmName(mediaStream: MediaStream): String? = null

    /**
     * Tells if requested media is ad related.
     */
    val isAdBreak: Boolean
        get() = false

    /**
     * Tells if a given [MediaPlayerError] should be reported or not
     *
     * By default, none will be reported.
     */
    fun shouldReportError(mediaPlayerError: MediaPlayerError): Boolean = false

    /**
     * Called by [ValnoraErrorReporter] to actually report an exception
     */
    fun reportError(exception: Exception)
}
