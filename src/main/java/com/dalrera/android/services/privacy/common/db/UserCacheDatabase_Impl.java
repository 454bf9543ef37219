/*
 * Builds the open helper for the user cache at schema version 1. It creates the user_cache table
 * and Room's master table holding the identity hash, and it relays create, open and
 * destructive-migration events to the registered callbacks. The invalidation tracker watches only
 * user_cache, clearAllTables empties it, and the DAO is created once per database instance on
 * first request.
 */
package com.dalrera.android.services.privacy.common.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import app.usercache.UserCacheDao;
import app.usercache.UserCacheDaoImpl;

/**
 * Room's database class for {@link UserCacheDatabase} (schema version 1), as Room's compiler would
 * write it: it creates the user_cache table of {@link app.usercache.UserCache} and hands out its
 * DAO. Room finds it by name when the database is built.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserCacheDatabase_Impl extends UserCacheDatabase {

    // Written to room_master_table on creation and passed to RoomOpenHelper as both the identity
    // and legacy hash. Opening an existing file whose stored hash matches neither fails the
    // identity check.
    private static final String IDENTITY_HASH = "4b1f0c7e9a2d4e6f8b3c5d7e9f1a2b3c";

    // volatile, so the double-checked creation in userCacheDao publishes a fully built DAO to
    // other threads.
    private volatile UserCacheDao _userCacheDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        RoomOpenHelper openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                // id is AUTOINCREMENT, so ids of deleted rows are not reused. update_date is NOT
                // NULL, while the text columns accept null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `user_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `data_id` TEXT, `raw_data` TEXT, `update_date` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 is the fixed row that Room reads back to compare the identity hash on
                // later opens.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                // Runs when a version change has no migration and the builder allows destructive
                // fallback. Callbacks are told after the table is gone.
                db.execSQL("DROP TABLE IF EXISTS `user_cache`");
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                // Stores the connection before the tracker is initialised, so the tracker and the
                // callbacks work on this database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // Accepts any existing user_cache layout, because no columns are compared with the
                // entity.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "user_cache");
    }

    @Override
    public void clearAllTables() {
        // Room skips this check when main-thread queries are allowed, as the builder in
        // UserCacheDatabase sets.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `user_cache`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // After the transaction ends, a full WAL checkpoint writes the deletions into the main
            // file. VACUUM runs only outside an enclosing transaction, because SQLite refuses it
            // inside one.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public UserCacheDao userCacheDao() {
        // Fast path without locking. The synchronized block checks again, so concurrent first
        // calls share one UserCacheDaoImpl.
        if (_userCacheDao != null) {
            return _userCacheDao;
        }
        synchronized (this) {
            if (_userCacheDao == null) {
                _userCacheDao = new UserCacheDaoImpl(this);
            }
            return _userCacheDao;
        }
    }
}
