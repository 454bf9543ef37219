package app.event

import app.lifecycle.SettingsStore
import config.SdkConfig
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteDatabaseHook
import net.sqlcipher.database.SupportFactory
import org.slf4j.LoggerFactory

class DatabaseKeyFactory(private val settings: SdkConfig) {

    companion object {
        private val logger = LoggerFactory.getLogger(DatabaseKeyFactory::class.java)
    }

    /**
     * Read again from the settings store on every access; true only when the stored set contains
     * MIGRATION_KEY.
     */
    private val isMigrationRequired: Boolean
        get() {
            val tags = SettingsStore.getStringSet(settings.context, "services.core", "database.migration")
            return tags.contains(SettingsStore.MIGRATION_KEY)
        }

    class MigrationHook : SQLiteDatabaseHook {

        override fun preKey(database: SQLiteDatabase) {

        }

        override fun postKey(database: SQLiteDatabase) {
            database.rawExecSQL("PRAGMA cipher_migrate;")
        }

    }

    fun createSupportFactory(dbPassword: CharArray): SupportFactory {
        return if (isMigrationRequired) {
            SupportFactory(SQLiteDatabase.getBytes(dbPassword), MigrationHook())
        } else {
            SupportFactory(SQLiteDatabase.getBytes(dbPassword))
        }
    }
}
