package app.lifecycle

import android.content.Context

/**
 * Plain settings of the SDK modules, kept in the shared preferences file named after each module.
 */
object SettingsStore {

    /**
     * The entry of "database.migration" telling that the encrypted database still has to be
     * migrated to the current cipher format.
     */
    const val MIGRATION_KEY = "cipher_migrate"

    fun getStringSet(context: Context, fileName: String, key: String): Set<String> =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getStringSet(key, null) ?: emptySet()
}
