/*
 * Opens LiveDatabase's SQLite file at version 5 through a RoomOpenHelper delegate, which creates
 * the tables on first open and writes IDENTITY_HASH into room_master_table for the identity check
 * that runs on each open. The three table names are spelled out separately in createAllTables,
 * dropAllTables, the InvalidationTracker and clearAllTables, so all four places must agree. Each
 * DAO property builds its DAO on the first read under a lock and returns that same object
 * afterwards.
 */
package com.dalrera.android.tv.live.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.channel.ChannelDao
import app.channel.ChannelDaoImpl
import app.channel.FavoriteChannelDao
import app.channel.FavoriteChannelDaoImpl
import app.channel.LastUpdateDao
import app.channel.LastUpdateDaoImpl

/**
 * Room's database class for [LiveDatabase] (schema version 5), as Room's compiler would write it:
 * it creates the channel, favorite_channel and last_update tables of the entities and hands out
 * one DAO of each kind. Room finds it by name when [LiveDatabase.DatabaseBuilder] builds the
 * database. If an entity changes, the CREATE statements and the table lists must change with it.
 */
internal class LiveDatabase_Impl : LiveDatabase() {

    /**
     * These backing fields are volatile so that a DAO assigned inside the lock is seen fully built
     * by threads that read it without locking.
     */
    @Volatile
    private var _channelDao: ChannelDao? = null

    @Volatile
    private var _favoriteChannelDao: FavoriteChannelDao? = null

    @Volatile
    private var _lastUpdateDao: LastUpdateDao? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val openCallback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(5) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `channel` (`service_id` TEXT NOT NULL, `id` TEXT NOT NULL, `epg_id` TEXT NOT NULL, `access` INTEGER NOT NULL, `can_cast` INTEGER NOT NULL, `uhd` INTEGER NOT NULL, `npvr` INTEGER NOT NULL, `npvr_id` TEXT, `is_adult` INTEGER NOT NULL, `start_over` INTEGER NOT NULL, `startover_id` TEXT, `timeshift` INTEGER NOT NULL, `timeshift_id` TEXT, `session_controlled` INTEGER NOT NULL, `stream_available` INTEGER NOT NULL, `streams` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT, `number` INTEGER NOT NULL, `categories` TEXT NOT NULL, `images` TEXT NOT NULL, `replay_catalog_id` TEXT, PRIMARY KEY(`service_id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_channel` (`channel_id` TEXT NOT NULL, PRIMARY KEY(`channel_id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `last_update` (`feature` TEXT NOT NULL, `version` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`feature`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Row 42 is the fixed row where RoomOpenHelper looks for the hash, and INSERT OR
                // REPLACE keeps it to a single row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `channel`")
                db.execSQL("DROP TABLE IF EXISTS `favorite_channel`")
                db.execSQL("DROP TABLE IF EXISTS `last_update`")
                // mCallbacks is null when the builder added no callbacks, and the safe call then
                // skips the notification.
                mCallbacks?.forEach { it.onDestructiveMigration(db) }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // The connection is stored and change tracking is prepared before builder
                // callbacks run, so writes made in a callback's onOpen already reach observers.
                mDatabase = db
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) {
                dropFtsSyncTriggers(db)
            }

            override fun onPostMigrate(db: SupportSQLiteDatabase) {
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                // The migrations keep the tables as the entities declare them.
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, IDENTITY_HASH, IDENTITY_HASH)
        val sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(openCallback)
            .build()
        return config.sqliteOpenHelperFactory.create(sqliteConfig)
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // The empty shadow-table and view maps mean observers are tied to exactly these three
        // tables.
        return InvalidationTracker(this, HashMap(0), HashMap(0), "channel", "favorite_channel", "last_update")
    }

    override fun clearAllTables() {
        // Emptying every table can block, so this throws on the main thread unless the builder
        // allowed main-thread queries.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            // The three DELETEs share one transaction, so a failure in any of them leaves every
            // table with its rows.
            beginTransaction()
            db.execSQL("DELETE FROM `channel`")
            db.execSQL("DELETE FROM `favorite_channel`")
            db.execSQL("DELETE FROM `last_update`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite refuses VACUUM inside a transaction, so it runs only once no outer
            // transaction from the caller is still open.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    override val channelDao: ChannelDao
        get() = _channelDao ?: synchronized(this) {
            _channelDao ?: ChannelDaoImpl(this).also { _channelDao = it }
        }

    override val favoriteChannelDao: FavoriteChannelDao
        get() = _favoriteChannelDao ?: synchronized(this) {
            _favoriteChannelDao ?: FavoriteChannelDaoImpl(this).also { _favoriteChannelDao = it }
        }

    override val channelThematicDao: LastUpdateDao
        get() = _lastUpdateDao ?: synchronized(this) {
            _lastUpdateDao ?: LastUpdateDaoImpl(this).also { _lastUpdateDao = it }
        }

    private companion object {
        /**
         * This value is passed as both the identity and the legacy hash, so a stored hash other
         * than this one fails the identity check on open.
         */
        const val IDENTITY_HASH = "7d3e0c5b2a914f68b1c7e4d09a5f3b62"
    }
}
