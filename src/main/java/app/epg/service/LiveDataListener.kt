package app.epg.service

import androidx.annotation.UiThread
import java.util.EventListener
import app.live.session.LiveSession

/**
 * Listener notified of changes to a [LiveSession].
 */
interface LiveDataListener : EventListener {

    /**
     * Notifies a change of the given [LiveSession].
     *
     * @param liveSession The [LiveSession] notified
     */
    @UiThread
    fun onChanged(liveSession: LiveSession?)
}
