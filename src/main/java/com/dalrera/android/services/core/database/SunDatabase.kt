/*
 * Declares the app's Room database at schema version 12 over twelve entity tables and exposes its
 * DAOs. Upgrades combine hand-written SQL migrations, registered on the file builder, with
 * auto-migrations declared in the annotation, and any version without a path is rebuilt from
 * scratch. create forwards to buildDatabase, which picks an in-memory or on-disk builder and can
 * swap in a custom SQLite open helper for the disk case.
 */
package com.dalrera.android.services.core.database

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.DeleteColumn
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.database2.AppInitDao
import app.database2.CustomDataConverters
import app.database2.CustomDataDao
import app.database2.IdentityDao
import app.database2.RequestDao
import app.database2.SessionDao
import app.model.FlagRecord
import app.model.SettingEntry2
import com.dalrera.android.services.common.api.data.Status
import com.dalrera.android.services.core.internal.data.DbPushConfiguration
import com.dalrera.android.services.core.internal.data.RealtimeTag
import com.dalrera.android.services.core.internal.data.RequestConfiguration
import com.dalrera.android.services.core.internal.data.Session
import com.dalrera.android.services.core.internal.data.Tag
import com.dalrera.android.services.core.internal.data.WsInitApp
import com.dalrera.android.services.core.internal.data.WsResult
import com.dalrera.android.services.core.internal.data.db.CustomDataEntity
import com.dalrera.android.services.core.internal.data.db.DbIdentity
import org.slf4j.LoggerFactory

/**
 * The version must equal the highest migration target. The SQL and auto migrations chain 5 to 7 by
 * SQL, 7 to 9 automatically, 9 to 10 by SQL and 10 to 12 automatically, so a version-5 file
 * reaches 12 one step at a time.
 */
@Database(
    entities = [
        WsInitApp.Response::class,
        Status::class,
        SettingEntry2::class,
        DbIdentity::class,
        FlagRecord::class,
        Session::class,
        Tag::class,
        RealtimeTag::class,
        RequestConfiguration::class,
        WsResult::class,
        DbPushConfiguration::class,
        CustomDataEntity::class
    ],
    autoMigrations = [
        AutoMigration(from = 7, to = 8),
        AutoMigration(from = 8, to = 9),
        AutoMigration(from = 10, to = 11, spec = SunDatabase.Companion.PushConfigDeleteColumnSpec::class),
        AutoMigration(from = 11, to = 12)
    ],
    version = 12
)
/**
 * These converters apply to every entity and DAO in this database.
 */
@TypeConverters(value = [CustomDataConverters::class])
abstract class SunDatabase : RoomDatabase() {

    companion object {
        private val LOG = LoggerFactory.getLogger(SunDatabase::class.java)

        /**
         * Clears tag_info in every Tag row rather than converting it, so the stored values are
         * discarded on upgrade.
         */
        private val MIGRATION_5_6: Migration = object: Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("UPDATE Tag SET tag_info=NULL")
            }
        }

        private val MIGRATION_6_7: Migration = object: Migration(6,7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // NOT NULL with DEFAULT 1 lets SQLite fill in existing rows, so every row present
                // before the upgrade gets 1.
                database.execSQL("ALTER TABLE DbPushConfiguration ADD COLUMN push_configuration_system_enabled INTEGER NOT NULL DEFAULT 1")
            }
        }

        val MIGRATION_9_10: Migration = object: Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Room validates the schema after migrating, so these columns and the composite
                // (type, key) key must match what the entities declare. IF NOT EXISTS makes this a
                // no-op when the table is already there.
                database.execSQL("CREATE TABLE IF NOT EXISTS CustomData (`type` TEXT NOT NULL, `key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`type`, `key`))")
            }
        }

        /**
         * Create the Database.
         * @param context the used context
         * @param factory the SupportSQLiteOpenHelper to use as backing SQLite open helper
         * @param inMemory true to use in memory storage or false to use file storage.
         */
        @JvmStatic
        fun create(
            context: Context,
            factory: SupportSQLiteOpenHelper.Factory? = null,
            inMemory: Boolean,
        ): SunDatabase {
            // Only forwards the arguments; a null factory leaves Room's default open helper in
            // place.
            return buildDatabase(
                context, factory, inMemory
            )
        }

        private fun buildDatabase(
            context: Context,
            theFactory: SupportSQLiteOpenHelper.Factory? = null,
            inMemory: Boolean
        ): SunDatabase {
            // An in-memory database starts empty on each build, so this branch registers no
            // migrations and ignores theFactory.
            val builder = if (inMemory) {
                Room.inMemoryDatabaseBuilder(
                    context.applicationContext,
                    SunDatabase::class.java
                )
            } else {
                // fallbackToDestructiveMigration drops and recreates all tables when no path
                // exists, for example from below version 5, so stored data is lost instead of the
                // open failing.
                val dbBuilder = Room.databaseBuilder(
                    context,
                    SunDatabase::class.java,
                    "sun-sr.db"
                )
                    .addMigrations(MIGRATION_5_6)
                    .addMigrations(MIGRATION_6_7)
                    .addMigrations(MIGRATION_9_10)
                    .fallbackToDestructiveMigration()

                // A supplied factory replaces Room's default SQLite open helper, and only for the
                // file database.
                theFactory?.let {
                    dbBuilder.openHelperFactory(it)
                }

                dbBuilder
            }
            return builder.build()
        }

        /**
         * Room cannot infer a dropped column by itself, so the 10 to 11 auto-migration uses this
         * annotation to rebuild DbPushConfiguration without push_configuration_enabled.
         */
        @DeleteColumn(tableName = "DbPushConfiguration", columnName = "push_configuration_enabled")
        class PushConfigDeleteColumnSpec : AutoMigrationSpec {

            companion object {
                private val LOG = LoggerFactory.getLogger(PushConfigDeleteColumnSpec::class.java)
            }

            /**
             * Runs after Room has rebuilt the table, and no extra data work is required.
             */
            override fun onPostMigrate(database: SupportSQLiteDatabase) {
                // Nothing to do once the column has been dropped
            }
        }
    }

    /**
     * Room generates the implementation behind each abstract DAO property.
     */
    abstract val appInitDao: AppInitDao
    abstract val sessionDao: SessionDao
    abstract val requestConfigurationDao: RequestDao
    abstract val pushConfigurationDao: IdentityDao
    abstract val customDataDao: CustomDataDao
}
