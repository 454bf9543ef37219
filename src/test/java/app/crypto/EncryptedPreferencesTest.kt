/*
 * Checks EncryptedPreferences, DatabaseKeys, DeviceIds and InstallationId on Robolectric's
 * storage. The first test writes through the store and then opens the backing SharedPreferences
 * file directly, to see that neither the key name nor the value appears as written. The other
 * tests check three things: removal of a persistent value, that a generated database key comes
 * back unchanged on a second call, and that the device id survives resetIdentifiers.
 */
package app.crypto

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The encrypted settings store, the database key store built on it, and the device id kept in
 * it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EncryptedPreferencesTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    /** What SingletonProvider.getService gives (it keeps the first one made in the process). */
    private val store = EncryptedPreferences(app)

    @Test
    fun valuesReadBackButAreNotStoredInClear() {
        store.putString("settings", "last_channel", "france-2")
        store.putBoolean("settings", "background_restricted_dialog_displayed", true)
        assertEquals("france-2", store.getString("settings", "last_channel", null))
        assertEquals(true, store.getBoolean("settings", "background_restricted_dialog_displayed", false))

        val raw = app.getSharedPreferences("com.dalrera.android.settings", Context.MODE_PRIVATE).all
        // Exactly one raw entry per stored value, under names that do not contain the original
        // key.
        assertEquals(2, raw.size)
        assertFalse(raw.keys.any { it.contains("last_channel") } || raw.values.any { it == "france-2" })

        // Plain values and persistent ones are kept apart, and clearing keeps the persistent file.
        store.putPersistentString("settings", "kept", "yes")
        // Clears the plain values of the "settings" group, while the persistent ones are stored
        // apart and survive.
        store.clearAll("settings", false)
        assertNull(store.getString("settings", "last_channel", null))
        assertEquals("yes", store.getPersistentString("settings", "kept", null))
    }

    @Test
    fun persistentValuesAreRemovedByKey() {
        store.putPersistentString("settings", "kept", "yes")
        store.removePersistent("settings", "kept")
        assertNull(store.getPersistentString("settings", "kept", null))
    }

    @Test
    fun databaseKeyIsCreatedOnceAndDeviceIdStaysTheSame() {
        val key = DatabaseKeys.getOrCreateKey(app, "services.core", "db_pw")
        // The generated key holds between 10 and 19 bytes inclusive; the second call must return
        // the same bytes.
        assertEquals(true, key.size in 10..19)
        assertArrayEquals(key, DatabaseKeys.getOrCreateKey(app, "services.core", "db_pw"))

        val deviceId = DeviceIds.getDeviceId(app)
        DeviceIds.resetIdentifiers(app)
        // resetIdentifiers leaves the device id unchanged.
        assertEquals(deviceId, DeviceIds.getDeviceId(app))
        assertEquals(InstallationId.getInstallationId(app), InstallationId.getInstallationId(app))
    }
}
