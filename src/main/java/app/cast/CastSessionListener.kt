/*
 * Implements every CastSession callback of SessionManagerListener with an empty body. Start,
 * resume, suspend and end events, and their failures, are therefore dropped unless a subclass
 * overrides them.
 */
package app.cast

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import org.slf4j.LoggerFactory

/**
 * Cast session listener whose callbacks do nothing; subclasses override what they need.
 */
open class CastSessionListener : SessionManagerListener<CastSession> {

    /**
     * The error code that comes with the ended event is not read here; a subclass must override
     * this method to act on it.
     */
    override fun onSessionEnded(castSession: CastSession, error: Int) {
    }

    override fun onSessionEnding(castSession: CastSession) {
    }

    override fun onSessionResumeFailed(castSession: CastSession, error: Int) {
    }

    override fun onSessionResumed(castSession: CastSession, wasSuspended: Boolean) {
    }

    override fun onSessionResuming(castSession: CastSession, sessionId: String) {
    }

    override fun onSessionStartFailed(castSession: CastSession, error: Int) {
    }

    override fun onSessionStarted(castSession: CastSession, sessionId: String) {
    }

    override fun onSessionStarting(castSession: CastSession) {
    }

    override fun onSessionSuspended(castSession: CastSession, reason: Int) {
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(CastSessionListener::class.java)
    }
}
