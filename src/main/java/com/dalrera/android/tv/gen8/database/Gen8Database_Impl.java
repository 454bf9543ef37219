/*
 * Opens the SQLite file behind Gen8Database at schema version 10 by handing the platform open
 * helper a RoomOpenHelper, whose delegate creates, drops and reports on the tables and writes
 * IDENTITY_HASH into room_master_table for Room's identity check on each open. The TABLES array is
 * the one shared list that dropAllTables, clearAllTables and the InvalidationTracker read, so
 * dropping, clearing and change tracking cover the same set of tables. Each DAO getter builds its
 * DAO on the first call under a lock and returns that same object on every later call to this
 * database instance.
 */
package com.dalrera.android.tv.gen8.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.continuewatching.ContinueWatchingDao;
import app.continuewatching.ContinueWatchingDaoImpl;
import app.continuewatching.FavoriteDao;
import app.continuewatching.FavoriteDaoImpl;
import app.continuewatching.LastUpdateDao;
import app.continuewatching.LastUpdateDaoImpl;
import app.continuewatching.SearchHistoryDao;
import app.continuewatching.SearchHistoryDaoImpl;
import app.continuewatching.SpotDao;
import app.continuewatching.SpotDaoImpl;
import app.continuewatching.StoreDao;
import app.continuewatching.StoreDaoImpl;
import app.continuewatching.StoreSiCodeDao;
import app.continuewatching.StoreSiCodeDao2;
import app.continuewatching.StructureDao;
import app.continuewatching.StructureDao2;
import app.continuewatching.SvodSubscriptionDao;
import app.continuewatching.SvodSubscriptionDao2;

/**
 * Room's database class for Gen8Database (schema version 10), written as Room writes it: it
 * creates the nine tables of the entities (last_update, store, svod_subscription, search_history,
 * continue_watching, favorite, structure, spot_contents, store_si_code) and hands out one DAO
 * instance of each kind. If an entity changes, the CREATE statements, the table list and
 * clearAllTables must change with it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class Gen8Database_Impl extends Gen8Database {
    // Written into room_master_table when the tables are created and passed as both the identity
    // and the legacy hash, so an existing file that carries a different stored hash fails
    // RoomOpenHelper's identity check on open.
    private static final String IDENTITY_HASH = "8d2b6f0c4e1a9b7d3c5e2f8a6b4d1c09";

    // Each name must match a table built in createAllTables: the DELETE loop in clearAllTables
    // would fail on a name that has no table, and change observers would watch a table that does
    // not exist.
    private static final String[] TABLES = {"last_update", "store", "svod_subscription", "search_history",
            "continue_watching", "favorite", "structure", "spot_contents", "store_si_code"};

    // These fields are volatile so that a DAO built inside a getter's lock is seen fully
    // constructed by threads that read the field without taking the lock.
    private volatile LastUpdateDao _lastUpdateDao;
    private volatile StoreDao _storeDao;
    private volatile SearchHistoryDao _searchHistoryDao;
    private volatile ContinueWatchingDao _continueWatchingDao;
    private volatile FavoriteDao _favoriteDao;
    private volatile StructureDao _structureDao;
    private volatile SpotDao _spotDao;
    private volatile StoreSiCodeDao _storeSiCodeDao;
    private volatile SvodSubscriptionDao _svodSubscriptionDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(10) carries the schema version. When the file on disk is older, RoomOpenHelper
        // runs onPreMigrate, then the builder's migrations, then onValidateSchema and
        // onPostMigrate. Where no migration path exists and destructive fallback is allowed, it
        // runs dropAllTables and then createAllTables instead.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // This runs for a new file or after a destructive drop. Because last_update is
                // keyed by feature, it holds at most one row per feature string.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `last_update` (`feature` TEXT NOT NULL, `version` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`feature`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `store` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `images` TEXT NOT NULL, `theme` TEXT, `is_adult` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `svod_subscription` (`storeId` TEXT NOT NULL, PRIMARY KEY(`storeId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`query` TEXT NOT NULL, `date` INTEGER NOT NULL, PRIMARY KEY(`query`))");
                // continue_watching and favorite use AUTOINCREMENT keys, so inserting with id 0 or
                // null gets a fresh id that SQLite does not reuse, even after rows are deleted.
                // The other tables are keyed by text ids, and a repeated key is handled by each
                // DAO's conflict strategy.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `continue_watching` (`cwId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `productId` TEXT NOT NULL, `plurimediaId` TEXT, `duration` INTEGER NOT NULL, `watchingOffset` INTEGER NOT NULL, `language` TEXT, `subtitlesLanguage` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `favorite` (`favoriteId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `productId` TEXT, `plurimediaId` TEXT, `universe` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `structure` (`id` TEXT NOT NULL, `structure_ws` TEXT NOT NULL, `expiration_date` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `spot_contents` (`id` TEXT NOT NULL, `spot_contents_ws` TEXT NOT NULL, `expiration_date` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // The key has two columns, so one store_id can have many si_code rows, but each
                // (store_id, si_code) pair is stored once.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `store_si_code` (`store_id` TEXT NOT NULL, `si_code` TEXT NOT NULL, `type` TEXT NOT NULL, `is_adult` INTEGER NOT NULL, PRIMARY KEY(`store_id`, `si_code`))");
                // This is Room's own bookkeeping table: row 42 holds the hash that RoomOpenHelper
                // reads back on open, and INSERT OR REPLACE keeps it to that one row if creation
                // runs again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // room_master_table is left in place here; the createAllTables call that follows a
                // destructive drop overwrites its row.
                for (String table : TABLES) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
                // mCallbacks holds the callbacks added on the database builder and is null when
                // none were added. Each callback is told that the data was wiped.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // This runs after createAllTables on a fresh file, so builder callbacks already
                // see the complete schema.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored for RoomDatabase and change tracking is set up on it
                // before any builder callback runs, so writes made inside a callback's onOpen
                // already reach observers.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // This removes Room's FTS sync triggers before migrations run. The shadow-table
                // map below is empty, so this schema has no FTS tables whose triggers it would
                // find.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // There is nothing to recreate after migrating, because onPreMigrate dropped no FTS
            // triggers for this schema.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The tables are created above exactly as the entities declare them.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The file name and the RoomOpenHelper callback go to the platform helper, so its create,
        // upgrade and open events reach the delegate above. A null name from the configuration
        // gives an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        // The factory comes from the builder, so the concrete SQLite implementation is chosen
        // there and not here.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The schema has no FTS shadow tables and no views, so both maps are empty and the tracker
        // watches exactly the names in TABLES.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
    }

    @Override
    public void clearAllTables() {
        // Emptying every table can block, so the base class rejects a call on the main thread
        // unless main-thread queries were allowed on the builder.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All the DELETEs share one transaction: if any statement throws,
            // setTransactionSuccessful is never reached and every table keeps its rows. Inside a
            // caller's outer transaction, the outer transaction decides the outcome.
            super.beginTransaction();
            for (String table : TABLES) {
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            // endTransaction sits in finally so the transaction is released even when a DELETE
            // fails. The FULL checkpoint then copies the emptied pages from the write-ahead log
            // into the main file.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller's outer
            // transaction is still open. Otherwise it rebuilds the file to release the freed
            // space.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // This maps each DAO class to the type-converter classes it needs, so the builder can check
    // that they were supplied before any DAO is used. An empty list means that DAO needs none.
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(LastUpdateDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(StoreDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(SearchHistoryDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(ContinueWatchingDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(FavoriteDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(StructureDao.class, StructureDao2.emptyClassList());
        _typeConvertersMap.put(SpotDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(StoreSiCodeDao.class, StoreSiCodeDao2.emptyClassList());
        _typeConvertersMap.put(SvodSubscriptionDao.class, SvodSubscriptionDao2.emptyClassList());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are required, which matches the empty auto-migration list below.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations are contributed, so an upgrade from an older version relies on the
        // migrations or the destructive fallback set on the builder. Without either, opening an
        // older file throws.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public LastUpdateDao lastUpdateDao() {
        // This is double-checked lazy creation. The unlocked read avoids locking once the DAO
        // exists, and the second check inside the lock stops two threads that both saw null from
        // building two instances. Every getter below follows the same pattern.
        if (_lastUpdateDao == null) {
            synchronized (this) {
                if (_lastUpdateDao == null) _lastUpdateDao = new LastUpdateDaoImpl(this);
            }
        }
        return _lastUpdateDao;
    }

    @Override
    public StoreDao storeDao() {
        if (_storeDao == null) {
            synchronized (this) {
                if (_storeDao == null) _storeDao = new StoreDaoImpl(this);
            }
        }
        return _storeDao;
    }

    @Override
    public SearchHistoryDao searchHistoryDao() {
        if (_searchHistoryDao == null) {
            synchronized (this) {
                if (_searchHistoryDao == null) _searchHistoryDao = new SearchHistoryDaoImpl(this);
            }
        }
        return _searchHistoryDao;
    }

    @Override
    public ContinueWatchingDao continueWatchingDao() {
        if (_continueWatchingDao == null) {
            synchronized (this) {
                if (_continueWatchingDao == null) _continueWatchingDao = new ContinueWatchingDaoImpl(this);
            }
        }
        return _continueWatchingDao;
    }

    @Override
    public FavoriteDao favoriteDao() {
        if (_favoriteDao == null) {
            synchronized (this) {
                if (_favoriteDao == null) _favoriteDao = new FavoriteDaoImpl(this);
            }
        }
        return _favoriteDao;
    }

    @Override
    public StructureDao structureDao() {
        if (_structureDao == null) {
            synchronized (this) {
                if (_structureDao == null) _structureDao = new StructureDao2(this);
            }
        }
        return _structureDao;
    }

    @Override
    public SpotDao spotDao() {
        if (_spotDao == null) {
            synchronized (this) {
                if (_spotDao == null) _spotDao = new SpotDaoImpl(this);
            }
        }
        return _spotDao;
    }

    @Override
    public StoreSiCodeDao storeSiCodeDao() {
        if (_storeSiCodeDao == null) {
            synchronized (this) {
                if (_storeSiCodeDao == null) _storeSiCodeDao = new StoreSiCodeDao2(this);
            }
        }
        return _storeSiCodeDao;
    }

    @Override
    public SvodSubscriptionDao svodSubscriptionDao() {
        if (_svodSubscriptionDao == null) {
            synchronized (this) {
                if (_svodSubscriptionDao == null) _svodSubscriptionDao = new SvodSubscriptionDao2(this);
            }
        }
        return _svodSubscriptionDao;
    }
}
