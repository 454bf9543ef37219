/*
 * Wraps a DefaultDrmSessionManager as a DrmSessionManager. Preparation, release, player setup and
 * crypto type queries are passed straight to it. It also keeps the last session acquired, so that
 * licence duration and offline key set queries can read it. Listeners registered here are attached
 * to each event dispatcher that acquireSession receives.
 */
package player.exo

import android.os.Handler
import android.os.Looper
import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.WidevineUtil
import drm2.LicenseDuration
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DrmSessionManagerWrapper(private val defaultManager: DefaultDrmSessionManager, private val tracker: MediaTracker?) : DrmSessionManager {
    private val eventListeners = ArrayList<DrmSessionEventListener>()
    /**
     * Holds the last non-null session from the default manager. Each successful acquire replaces
     * it and release clears it, after which both licence queries return null.
     */
    private var session: DrmSession? = null
    fun addEventListener(handler: Handler, listener: DrmSessionEventListener) {
        eventListeners.add(listener)
    }

    /**
     * When eventDispatcher is null no listener is attached, but a non-null session is still
     * stored and replaces any earlier one.
     */
    override fun acquireSession(eventDispatcher: DrmSessionEventListener.EventDispatcher?, format: Format): DrmSession? {
        val acquireSession = defaultManager.acquireSession(eventDispatcher, format)
        // Every registered listener is attached to the dispatcher on a main-looper handler.
        // Removing it first keeps a listener from being attached twice when the same dispatcher is
        // passed again.
        for (eventListener in eventListeners) {
            eventDispatcher?.removeEventListener(eventListener)
            eventDispatcher?.addEventListener(Util.createHandler(Looper.getMainLooper(), null), eventListener)
        }
        if (acquireSession != null) {
            session = acquireSession
        }
        return acquireSession
    }

    override fun getCryptoType(format: Format): Int {
        return defaultManager.getCryptoType(format)
    }

    fun getLicenseDurationRemaining(): LicenseDuration? {
        // The field is copied to a local so that the null check and the Widevine query see the
        // same session, even if release runs between them.
        val session = session
        if (session != null) {
            return try {
                val licenseDurationRemainingSec = WidevineUtil.getLicenseDurationRemainingSec(session)
                if (licenseDurationRemainingSec != null) {
                    LicenseDuration(licenseDurationRemainingSec.first, licenseDurationRemainingSec.second)
                } else null
            } catch (e: Exception) {
                // A failure is reported to the tracker, if there is one, and turns into a null
                // result.
                tracker?.reportError(e)
                null
            }
        }
        return null
    }

    fun getOfflineLicenseKeySetId() : ByteArray? {
        return session?.offlineLicenseKeySetId
    }

    override fun prepare() {
        defaultManager.prepare()
    }

    fun removeEventListener(eventListener: DrmSessionEventListener) {
        eventListeners.remove(eventListener)
    }

    override fun release() {
        defaultManager.release()
        this.session = null
    }

    override fun setPlayer(playbackLooper: Looper, playerId: PlayerId) {
        defaultManager.setPlayer(playbackLooper, playerId)
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(DrmSessionManagerWrapper::class.java)
    }

}
