/*
 * Builds the SQLCipher SupportFactory that opens the encrypted database with a given password.
 * Each call to createFactory reads a stored migration flag. When the flag is set, the factory gets
 * a hook that runs the cipher migration once the database is keyed; otherwise it returns a plain
 * factory.
 */
package app.core

import app.lifecycle.SettingsStore
import config.SdkConfig
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteDatabaseHook
import net.sqlcipher.database.SupportFactory
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * SQLCipher database factory.
 */
class EncryptedDatabaseFactory(private val dalreraApplicationSettings: SdkConfig) {

    private fun isMigrationNeeded(): Boolean {
        // Migration is needed only when the string set stored under this name and key contains
        // MIGRATION_KEY.
        val settings = SettingsStore.getStringSet(dalreraApplicationSettings.context, "services.core.sfr", "database.migration")
        return settings.contains(SettingsStore.MIGRATION_KEY)
    }

    fun createFactory(dbPassword: CharArray): SupportFactory {
        return if (isMigrationNeeded()) {
            // migrates the database to the current cipher format once keyed
            SupportFactory(SQLiteDatabase.getBytes(dbPassword), object : SQLiteDatabaseHook {
                override fun postKey(database: SQLiteDatabase) {
                    database.rawExecSQL("PRAGMA cipher_migrate;")
                }

                override fun preKey(database: SQLiteDatabase) {
                }
            })
        } else {
            SupportFactory(SQLiteDatabase.getBytes(dbPassword))
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(EncryptedDatabaseFactory::class.java)
    }

}
