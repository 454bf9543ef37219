/*
 * Stand-in for the device's DRM module (android.media.MediaDrm), which these machines lack: a
 * Robolectric shadow that the player's tests install. It supports Widevine only, opens sessions,
 * makes a key request whose challenge names the content of its init data, and accepts the licence
 * server's answer (see LicenseHandler): the granted playback and licence durations become the
 * session's key status, and an offline licence gets a key set id that a later session can restore.
 * No content is decrypted.
 */
package standin

import android.media.MediaDrm
import android.media.UnsupportedSchemeException
import android.os.Handler
import android.os.PersistableBundle
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

@Implements(MediaDrm::class)
class ShadowMediaDrm {

    private class Keys(val playbackSec: Long, val licenseSec: Long)

    @Implementation
    protected fun __constructor__(uuid: UUID) {
        if (uuid != Fmp4.WIDEVINE) throw UnsupportedSchemeException("scheme not supported: $uuid")
    }

    @Implementation
    protected fun openSession(): ByteArray {
        val id = "session-${nextId.incrementAndGet()}".toByteArray()
        sessions[String(id)] = noKeys
        return id
    }

    @Implementation
    protected fun openSession(level: Int): ByteArray = openSession()

    @Implementation
    protected fun closeSession(sessionId: ByteArray) {
        sessions.remove(String(sessionId))
    }

    @Implementation
    protected fun getKeyRequest(
        scope: ByteArray, init: ByteArray?, mimeType: String?, keyType: Int, optionalParameters: HashMap<String, String>?
    ): MediaDrm.KeyRequest {
        if (keyType == MediaDrm.KEY_TYPE_OFFLINE) offlineSessions.add(String(scope))
        val request = MediaDrm.KeyRequest::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        fun set(name: String, value: Any?) = MediaDrm.KeyRequest::class.java.getDeclaredField(name).apply { isAccessible = true }.set(request, value)
        set("mData", "CHALLENGE:".toByteArray() + (init ?: ByteArray(0)))
        set("mDefaultUrl", "")
        set("mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL)
        return request
    }

    @Implementation
    protected fun provideKeyResponse(scope: ByteArray, response: ByteArray): ByteArray {
        val text = String(response)
        if (!text.startsWith("LICENSE;")) throw android.media.DeniedByServerException("not a licence")
        val fields = text.split(';').mapNotNull { it.split('=').takeIf { kv -> kv.size == 2 } }.associate { it[0] to it[1] }
        val keys = Keys(fields["playback"]?.toLong() ?: 0, fields["license"]?.toLong() ?: 0)
        val key = String(scope)
        return if (sessions.containsKey(key)) {
            sessions[key] = keys
            if (offlineSessions.remove(key)) {
                val keySetId = "keyset-${nextId.incrementAndGet()}"
                offlineLicences[keySetId] = keys
                keySetId.toByteArray()
            } else ByteArray(0)
        } else {
            // Response to a release request, whose scope is the key set id.
            offlineLicences.remove(key)
            ByteArray(0)
        }
    }

    @Implementation
    protected fun restoreKeys(sessionId: ByteArray, keySetId: ByteArray) {
        val keys = offlineLicences[String(keySetId)] ?: throw IllegalStateException("unknown key set")
        sessions[String(sessionId)] = keys
    }

    @Implementation
    protected fun queryKeyStatus(sessionId: ByteArray): HashMap<String, String> {
        val keys = sessions[String(sessionId)]?.takeIf { it !== noKeys } ?: return HashMap()
        return hashMapOf(
            "LicenseDurationRemaining" to keys.licenseSec.toString(),
            "PlaybackDurationRemaining" to keys.playbackSec.toString()
        )
    }

    @Implementation
    protected fun getPropertyString(name: String): String = when (name) {
        "maxNumberOfSessions" -> "16"
        "numberOfOpenSessions" -> sessions.size.toString()
        "securityLevel" -> "L1"
        "systemId" -> "1"
        else -> "standin"
    }

    @Implementation
    protected fun getPropertyByteArray(name: String): ByteArray = "standin-$name".toByteArray()

    /**
     * Property setters ignore their values in this stub, whereas Android passes them to the
     * plugin.
     */
    @Implementation
    protected fun setPropertyString(name: String, value: String) {}

    @Implementation
    protected fun setPropertyByteArray(name: String, value: ByteArray) {}

    @Implementation
    protected fun getOfflineLicenseKeySetIds(): List<ByteArray> = offlineLicences.keys.map { it.toByteArray() }

    @Implementation
    protected fun removeOfflineLicense(keySetId: ByteArray) {
        offlineLicences.remove(String(keySetId))
    }

    @Implementation
    protected fun getSecurityLevel(sessionId: ByteArray): Int = MediaDrm.SECURITY_LEVEL_HW_SECURE_ALL

    @Implementation
    protected fun getMetrics(): PersistableBundle = PersistableBundle()

    @RealObject
    private lateinit var realDrm: MediaDrm

    @Implementation
    protected fun getPlaybackComponent(sessionId: ByteArray): MediaDrm.PlaybackComponent =
        MediaDrm.PlaybackComponent::class.java.getConstructor(MediaDrm::class.java, ByteArray::class.java)
            .newInstance(realDrm, sessionId)

    /**
     * Always false here, although the stub reports L1 and hardware-secure sessions.
     */
    @Implementation
    protected fun requiresSecureDecoder(mime: String): Boolean = false

    @Implementation
    protected fun requiresSecureDecoder(mime: String, level: Int): Boolean = false

    /**
     * No listener is kept, so no event, key status change or expiration update is ever delivered,
     * unlike Android.
     */
    @Implementation
    protected fun setOnEventListener(listener: MediaDrm.OnEventListener?) {}

    @Implementation
    protected fun setOnKeyStatusChangeListener(listener: MediaDrm.OnKeyStatusChangeListener?, handler: Handler?) {}

    @Implementation
    protected fun setOnExpirationUpdateListener(listener: MediaDrm.OnExpirationUpdateListener?, handler: Handler?) {}

    /**
     * Does nothing; open sessions stay in the shared map until reset, whereas Android frees the
     * object's sessions.
     */
    @Implementation
    protected fun release() {}

    @Implementation
    protected fun close() {}

    companion object {
        private val nextId = AtomicInteger()
        private val offlineLicences = ConcurrentHashMap<String, Keys>()
        private val noKeys = Keys(-1, -1)
        // Session ids are unique in the process, so the sessions of every instance share a map.
        private val sessions = ConcurrentHashMap<String, Keys>()
        private val offlineSessions = ConcurrentHashMap.newKeySet<String>()

        @JvmStatic
        @Implementation
        protected fun isCryptoSchemeSupported(uuid: UUID): Boolean = uuid == Fmp4.WIDEVINE

        @JvmStatic
        @Implementation
        protected fun isCryptoSchemeSupported(uuid: UUID, mimeType: String?): Boolean = uuid == Fmp4.WIDEVINE

        @JvmStatic
        @Resetter
        fun reset() {
            offlineLicences.clear()
            sessions.clear()
            offlineSessions.clear()
        }
    }
}
