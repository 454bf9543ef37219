/*
 * Defines the Room database for account, profile and token data, plus the chain of schema
 * migrations that brings older files up to version 13. The companion builds the database from a
 * Context through SynchronizedLazy, registers every migration from 3 to 13 and falls back to a
 * destructive rebuild when no path exists. Each migration swallows any exception from its SQL. If
 * a swallowed failure leaves the schema unlike the entities, Room's post-migration schema check
 * still rejects it when the database opens.
 */
package com.dalrera.android.tv.authent.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import db.converters.BooleanIntConverter
import db.converters.DateConverter
import app.account.db.AccountDataDao
import app.account.db.AccountLineDao
import app.account.db.ActiveAccountDao
import app.account.db.LastUpdateDao
import app.account.db.ProfileDao
import app.account.db.TokenDao
import app.account.db.UpdateHistoryDao
import app.storage3.AccountData2
import app.storage3.AccountLine2
import app.storage3.ActiveAccount
import app.storage3.Gen8Profile
import app.storage3.LastUpdate
import app.storage3.Token
import app.storage3.UpdateHistory
import app.bitrate.SynchronizedLazy
import org.slf4j.LoggerFactory

/**
 * Room compares the opened schema with these entities. version must be raised with each schema
 * change and a matching migration added below, or fallbackToDestructiveMigration wipes the data.
 * exportSchema writes the schema JSON at build time.
 */
@Database(
    entities = [ActiveAccount::class,
        UpdateHistory::class,
        AccountData2::class,
        AccountLine2::class,
        Token::class,
        Gen8Profile::class,
        LastUpdate::class
    ],
    version = 13,
    exportSchema = true
)
@TypeConverters(DateConverter::class, BooleanIntConverter::class)
abstract class AuthenticationDatabase : RoomDatabase() {

    abstract fun lastUpdateDao(): LastUpdateDao

    abstract fun accountDataDao(): AccountDataDao

    abstract fun accountLineDao(): AccountLineDao

    abstract fun profileDao(): ProfileDao

    abstract fun updateHistoryDao(): UpdateHistoryDao

    abstract fun tokenDao(): TokenDao

    abstract fun activeAccountDao(): ActiveAccountDao

    /**
     * The builder lambda reads migration properties declared later in this companion. Those are
     * initialised only after the SynchronizedLazy constructor returns, so the lambda must not run
     * during that constructor.
     */
    companion object : SynchronizedLazy<AuthenticationDatabase, Context>({
        /**
         * Migrations start at version 3, so a file from an older version has no path and is
         * dropped and recreated empty by fallbackToDestructiveMigration.
         */
        Room.databaseBuilder(
            it,
            AuthenticationDatabase::class.java,
            "dalrera_authent_db"
        ).addCallback(
            object : RoomDatabase.Callback() {

                override fun onCreate(db: SupportSQLiteDatabase) {
                    super.onCreate(db)
                }
            }
        ).addMigrations(
            Companion.migration3To4,
            Companion.migration4To5,
            Companion.migration5To6,
            Companion.migration6To7,
            Companion.migration7To8,
            Companion.migration8To9,
            Companion.migration9To10,
            Companion.migration10To11,
            Companion.migration11To12,
            Companion.migration12To13
        ).fallbackToDestructiveMigration().build()
    }) {
        private val logger = LoggerFactory.getLogger(AuthenticationDatabase::class.java)

        // Adds a nullable nexttv_id column to account_line. If the column already exists, the
        // ALTER throws and is swallowed, so the table is left as it is.
        private val migration3To4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("ALTER TABLE `account_line` ADD COLUMN `nexttv_id` TEXT")
                } catch (exc: Exception) {
                    // Migration errors are ignored.
                }
            }
        }

        // Rebuilds token as login-keyed with NOT NULL columns. SQLite cannot change constraints in
        // place, so rows are copied into token_copy, the old table is dropped and the copy is
        // renamed. If a row breaks a constraint, the INSERT fails, the later steps are skipped and
        // token keeps its old shape.
        private val migration4To5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("CREATE TABLE IF NOT EXISTS `token_copy` (`login` TEXT NOT NULL, `token` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`login`))")
                    database.execSQL("INSERT INTO `token_copy` (`login`,`token`,`last_update`) SELECT `login`,`token`,`last_update` FROM `token`")
                    database.execSQL("DROP TABLE `token`")
                    database.execSQL("ALTER TABLE `token_copy` RENAME TO `token`")
                } catch (exc: Exception) {
                    // Migration errors are ignored.
                }
            }
        }

        // Creates next_tv_user and nexttv_token, both keyed by nexttv_id; migration12To13 drops
        // them again.
        private val migration5To6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("CREATE TABLE IF NOT EXISTS `next_tv_user` (`nexttv_id` TEXT NOT NULL, `operator` TEXT NOT NULL, PRIMARY KEY(`nexttv_id`))")
                    database.execSQL("CREATE TABLE IF NOT EXISTS `nexttv_token` (`nexttv_id` TEXT NOT NULL, `token` TEXT NOT NULL, `expiration_date_stamp` INTEGER NOT NULL, PRIMARY KEY(`nexttv_id`))")
                } catch (exc: Exception) {
                    // Migration errors are ignored.
                }
            }
        }

        // Creates back_end_token, which migration9To10 later drops.
        private val migration6To7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("CREATE TABLE IF NOT EXISTS `back_end_token` (`login` TEXT NOT NULL, `token` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`login`))")
                } catch (exc: Exception) {
                    // Migration errors are ignored.
                }
            }
        }

        // The same token rebuild as migration4To5; a token table already in that shape is copied
        // over unchanged.
        private val migration7To8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("CREATE TABLE IF NOT EXISTS `token_copy` (`login` TEXT NOT NULL, `token` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`login`))")
                    database.execSQL("INSERT INTO `token_copy` (`login`,`token`,`last_update`) SELECT `login`,`token`,`last_update` FROM `token`")
                    database.execSQL("DROP TABLE `token`")
                    database.execSQL("ALTER TABLE `token_copy` RENAME TO `token`")
                } catch (exc: Exception) {
                    // Migration errors are ignored.
                }
            }
        }

        // Creates network_account_history keyed by siebel_id, with both dates as INTEGER columns;
        // migration9To10 drops it.
        private val migration8To9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("CREATE TABLE IF NOT EXISTS `network_account_history` (`siebel_id` TEXT NOT NULL, `first_activation_date` INTEGER NOT NULL, `last_activation_date` INTEGER NOT NULL, PRIMARY KEY(`siebel_id`))")
                } catch (exc: Exception) {
                    // Migration errors are ignored.
                }
            }
        }

        // IF EXISTS lets each drop pass even when the table was never created, so the second drop
        // does not depend on the first.
        private val migration9To10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("DROP TABLE IF EXISTS `network_account_history`")
                    database.execSQL("DROP TABLE IF EXISTS `back_end_token`")
                } catch (exc: Exception) {
                    // Migration errors are ignored.
                }
            }
        }

        // Repeats the token rebuild. Because the statements share one try, a failure at any step
        // leaves the later steps undone without stopping Room.
        @Suppress("MaxLineLength")
        private val migration10To11 = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("CREATE TABLE IF NOT EXISTS `token_copy` (`login` TEXT NOT NULL, `token` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`login`))")
                    database.execSQL("INSERT INTO `token_copy` (`login`,`token`,`last_update`) SELECT `login`,`token`,`last_update` FROM `token`")
                    database.execSQL("DROP TABLE `token`")
                    database.execSQL("ALTER TABLE `token_copy` RENAME TO `token`")
                } catch (exc: Exception) {
                    // Migration errors are ignored.
                }
            }
        }

        @Suppress("MaxLineLength")
        private val migration11To12 = object : Migration(11, 12) {
            // runCatching turns any Throwable into a Result, and getOrDefault(Unit) returns Unit
            // for both outcomes, so the expression matches migrate's return type.
            override fun migrate(database: SupportSQLiteDatabase) = runCatching {
                // The new column is a nullable INTEGER, so existing rows read it as null.
                database.execSQL("ALTER TABLE 'account_line' ADD COLUMN 'max_allowed_tv_apps' INTEGER DEFAULT NULL")
                Unit
            }.getOrDefault(Unit)
        }

        @Suppress("MaxLineLength")
        private val migration12To13 = object : Migration(12, 13) {
            override fun migrate(database: SupportSQLiteDatabase) = runCatching {
                // Without IF EXISTS, a missing next_tv_user throws here and nexttv_token is then
                // not dropped; runCatching swallows the failure.
                database.execSQL("DROP TABLE `next_tv_user`")
                database.execSQL("DROP TABLE `nexttv_token`")
                Unit
            }.getOrDefault(Unit)
        }
    }
}
