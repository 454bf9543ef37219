/*
 * Detects when the installed versionName differs from the value stored under
 * "services.core"/"application.version". On a change it stores the new value, reports a
 * version-check event and tells listeners whether the change counts as major/minor. Listeners are
 * held through SoftReferences in a list locked on itself. checkVersion copies that list under the
 * lock and calls listeners outside it, skipping any reference the garbage collector has cleared.
 * checkVersion is marked to run on a worker thread.
 */
package app.config5

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.annotation.WorkerThread
import app.account.extensions.getPackageInfoCompat
import app.lock.StateListener
import app.services.core.EventReporterProvider
import app.services.core.StringIds
import com.dalrera.android.services.common.api.data.Event
import config.SingletonProvider
import java.lang.ref.SoftReference
import org.slf4j.LoggerFactory

class VersionChecker constructor(private val context: Context) {

    /**
     * Cleared references are not removed; they stay in the list and are skipped when notifying.
     */
    private val listeners: MutableList<SoftReference<StateListener>> = mutableListOf()

    fun addListener(listener: StateListener) {
        synchronized(listeners) {
            // Duplicates are detected with equals on the referent, so adding the same listener
            // twice keeps a single entry.
            val alreadyExists = listeners.any { it.get() == listener }

            if (!alreadyExists) {
                listeners.add(SoftReference(listener))
            }
        }
    }


    /**
     * Checks whether the updated version is a major/minor type which changed based on previous version
     */
    private fun isMajorMinorChanged(version1: String, version2: String): Boolean {

        // Only the first two dot-separated numbers count. For example, "2.3.1" to "2.4.0" gives
        // true because the minor differs, while "2.3.1" to "2.3.9" gives false.
        var updateModeForListeners: Boolean

        try {
            val oldVersionParts = version1.split("\\.".toRegex()).toTypedArray()
            val newVersionParts = version2.split("\\.".toRegex()).toTypedArray()

            val oldMajor = oldVersionParts[0].toInt()
            val oldMinor = oldVersionParts[1].toInt()

            val newMajor = newVersionParts[0].toInt()
            val newMinor = newVersionParts[1].toInt()

            updateModeForListeners = oldMajor != newMajor || oldMinor != newMinor
        } catch (e: Exception) {
            // Any parse failure counts as a major/minor change, for example "5" with no minor part
            // or "2.x" with a non-numeric part.
            updateModeForListeners = true
        }

        return updateModeForListeners
    }

    @WorkerThread
    fun checkVersion() {
        // A null stored value, as on a first run, is treated below as a change.
        val previousVersion = SingletonProvider.getService(context).getString("services.core", "application.version")

        var newVersion: String? = null
        try {
            newVersion = context.packageManager.getPackageInfoCompat(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // newVersion stays null when the package info is unavailable
        }

        // The early return happens only when both versions are known. The comparison ignores case,
        // and a match stores nothing, reports nothing and notifies no one.
        if (newVersion != null && previousVersion != null) {
            if (previousVersion.equals(newVersion, ignoreCase = true)) {
                // Nothing to do
                return
            }
        }

        // If either version is missing, the change is treated as major/minor without parsing. A
        // null newVersion is then also stored and reported.
        val updateModeForListeners = newVersion == null || previousVersion == null || isMajorMinorChanged(previousVersion, newVersion)

        // Set new version
        SingletonProvider.getService(context).setString("services.core", "application.version", newVersion)

        // Report event
        EventReporterProvider.getReporter().onEvent(
                Event.builder()
                        .setType(context.getString(StringIds.versionCheckType))
                        .setKey(context.getString(StringIds.versionCheckKey))
                        .setKvStore(Bundle().apply { putString("v", newVersion) })
                        .build()
        )

        // notify listeners
        val snapshot = synchronized(listeners) { listeners.toList() }
        // The loop iterates the copy, so addListener calls made during notification do not affect
        // this pass.
        snapshot.forEach {
            it.get()?.onVersionChanged(updateModeForListeners)
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(VersionChecker::class.java)
    }
}
