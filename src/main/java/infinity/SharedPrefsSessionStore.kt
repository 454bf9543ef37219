/*
 * Keeps SessionStore values in SharedPreferences, along with a device UUID; the last-active value
 * is the current epoch time in milliseconds.
 */
package infinity

import android.content.Context
import android.content.SharedPreferences

/**
 * Every instance uses the same "valnora_infinity" file, so the session and the request filter read
 * each other's values.
 */
class SharedPrefsSessionStore(context: Context) : SessionStore {
    private val prefs: SharedPreferences = context.getSharedPreferences("valnora_infinity", Context.MODE_PRIVATE)
    /**
     * Missing keys read as -1 for longs and null for strings.
     */
    private fun SharedPreferences.readLong(key: String): Long = getLong(key, -1)
    private fun SharedPreferences.readString(key: String): String? = getString(key, null)
    /**
     * apply updates the in-memory values at once and writes them to disk in the background.
     */
    private fun SharedPreferences.writeLong(key: String, value: Long) = edit().putLong(key, value).apply()
    private fun SharedPreferences.writeString(key: String, value: String) = edit().putString(key, value).apply()

    override fun setContextId(contextId: String) {
        prefs.writeString("context_id", contextId)
    }

    override fun updateLastActive() {
        prefs.writeLong("last_active_id", System.currentTimeMillis())
    }

    override fun getLastActiveId(): Long = prefs.readLong("last_active_id")

    fun getDeviceUuid(): String? = prefs.readString("device_uuid")
    fun setDeviceUuid(deviceUuid: String) {
        prefs.writeString("device_uuid", deviceUuid)
    }
}
