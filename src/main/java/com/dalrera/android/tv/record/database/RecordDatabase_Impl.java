/*
 * Sets up and serves the SQLite database behind RecordDatabase at schema version 10, with four
 * tables: recordings, their streams, per-recording local flags and key/value settings.
 * createOpenHelper wraps a RoomOpenHelper delegate in the configured helper factory, and the
 * delegate's callbacks create, drop, validate and open the schema as the file's state requires.
 * onOpen stores the opened database and starts the invalidation tracker, which watches the same
 * four tables so observers learn of writes. Each of the four DAO getters creates its
 * implementation at most once, using double-checked locking on this instance over a volatile
 * field.
 */
package com.dalrera.android.tv.record.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.recording.db.LocalDataDao;
import app.recording.db.RecordDao;
import app.recording.db.RecordDao2;
import app.recording.db.RecordLocalDataDao;
import app.recording.db.RecordSettingDao;
import app.recording.db.RecordStreamDao;
import app.recording.db.SettingDao;
import app.recording.db.StreamDao;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordDatabase_Impl extends RecordDatabase {
    // Cached RecordDao, null until the first getRecordDao call; volatile so the unlocked read in
    // the getter sees a fully constructed instance published by another thread.
    private volatile RecordDao _recordDao;

    // Cached by getRecordLocalDataDao under the same lazy, volatile scheme as _recordDao.
    private volatile RecordLocalDataDao _recordLocalDataDao;

    // Cached by getRecordSettingDao under the same lazy, volatile scheme as _recordDao.
    private volatile RecordSettingDao _recordSettingDao;

    // Cached by getRecordStreamDao under the same lazy, volatile scheme as _recordDao.
    private volatile RecordStreamDao _recordStreamDao;

    // Builds the open helper. The RoomOpenHelper callback carries the schema logic, and the helper
    // itself comes from the configuration's factory using only its context and name.
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 10 passed to the delegate is the schema version; when a stored database reports
        // another version, RoomOpenHelper migrates it using the configuration's migrations before
        // validating.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The primary key spans recording_id and begin_timestamp, so one recording id can
                // hold several rows with different begin times, e.g. ("r1", 1000) and ("r1",
                // 2000), but repeating a pair violates the key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `record_entity` (`recording_id` TEXT NOT NULL, `title` TEXT NOT NULL, `subtitle` TEXT, `epg_id` TEXT NOT NULL, `diffusion_id` TEXT, `plurimedia_id` TEXT, `record_status_code` INTEGER NOT NULL, `record_recurrence_code` INTEGER, `begin_timestamp` INTEGER NOT NULL, `end_timestamp` INTEGER NOT NULL, `begin_margin` INTEGER NOT NULL, `end_margin` INTEGER NOT NULL, `images` TEXT NOT NULL, `short_synopsis` TEXT NOT NULL, `long_synopsis` TEXT NOT NULL, `morality_level` INTEGER, `year` INTEGER, `category` TEXT, `sub_category` TEXT, `playable` INTEGER NOT NULL, `occurrence_id` TEXT, `expire_timestamp` INTEGER, PRIMARY KEY(`recording_id`, `begin_timestamp`))");
                // Streams are keyed by id alone; recording_id here is neither a foreign key nor
                // indexed, so the database does not tie stream rows to record_entity rows.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `record_stream_entity` (`id` TEXT NOT NULL, `recording_id` TEXT NOT NULL, `url` TEXT NOT NULL, `drm` TEXT NOT NULL, `format` TEXT NOT NULL, `begin_timestamp` INTEGER NOT NULL, `end_timestamp` INTEGER NOT NULL, `playable` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // One row per recording_id holding a single not-null integer flag.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `record_local_data_entity` (`recording_id` TEXT NOT NULL, `was_delete_proposed` INTEGER NOT NULL, PRIMARY KEY(`recording_id`))");
                // Settings form a plain key/value store where each key appears once.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `record_setting_entity` (`setting_key` TEXT NOT NULL, `setting_value` TEXT NOT NULL, PRIMARY KEY(`setting_key`))");
                // The master table holds the schema identity hash that RoomOpenHelper checks on
                // open; the string written below must equal the first hash argument passed with
                // this delegate.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps exactly one row, overwriting any earlier
                // hash instead of adding a second.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd20ad8ecab0d94049ed6a009bb3c40fd')");
            }

            // Drops only the four entity tables, leaving room_master_table in place, then tells
            // each registered callback about the destructive migration after the drops are done.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `record_entity`");
                _db.execSQL("DROP TABLE IF EXISTS `record_stream_entity`");
                _db.execSQL("DROP TABLE IF EXISTS `record_local_data_entity`");
                _db.execSQL("DROP TABLE IF EXISTS `record_setting_entity`");
                // mCallbacks is null when no callbacks were registered, so every notification loop
                // here checks it first.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs once a new database file has had its tables created; it only forwards the event
            // to registered callbacks.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Assigns mDatabase before starting the tracker and notifying callbacks, so both
            // already see the open database.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Removes FTS sync triggers before migrations run; this schema declares no FTS tables,
            // as the empty shadow table map in createInvalidationTracker shows.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Nothing to restore after migration, since this schema has no FTS tables or views to
            // rebuild.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // For each table in turn it builds the expected TableInfo, reads the live one with
            // TableInfo.read and compares them; the first mismatch returns a failed result whose
            // message holds both descriptions, and later tables are not checked.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments are name, SQL type, not-null flag, position in the primary key
                // (0 when outside it) and default value (null here); each entry must match the
                // CREATE TABLE statement in createAllTables.
                final HashMap<String, TableInfo.Column> _columnsRecordEntity = new HashMap<String, TableInfo.Column>(22);
                // recording_id sits at key position 1 and begin_timestamp at position 2, matching
                // the PRIMARY KEY(recording_id, begin_timestamp) order.
                _columnsRecordEntity.put("recording_id", new TableInfo.Column("recording_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("epg_id", new TableInfo.Column("epg_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("diffusion_id", new TableInfo.Column("diffusion_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("plurimedia_id", new TableInfo.Column("plurimedia_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("record_status_code", new TableInfo.Column("record_status_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("record_recurrence_code", new TableInfo.Column("record_recurrence_code", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("begin_timestamp", new TableInfo.Column("begin_timestamp", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("end_timestamp", new TableInfo.Column("end_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("begin_margin", new TableInfo.Column("begin_margin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("end_margin", new TableInfo.Column("end_margin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("images", new TableInfo.Column("images", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("short_synopsis", new TableInfo.Column("short_synopsis", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("long_synopsis", new TableInfo.Column("long_synopsis", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("morality_level", new TableInfo.Column("morality_level", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("year", new TableInfo.Column("year", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("sub_category", new TableInfo.Column("sub_category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("playable", new TableInfo.Column("playable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("occurrence_id", new TableInfo.Column("occurrence_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordEntity.put("expire_timestamp", new TableInfo.Column("expire_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The expected table declares no foreign keys and no indices, so the comparison
                // expects none on the live table either.
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecordEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecordEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecordEntity = new TableInfo("record_entity", _columnsRecordEntity, _foreignKeysRecordEntity, _indicesRecordEntity);
                final TableInfo _existingRecordEntity = TableInfo.read(_db, "record_entity");
                // A single column whose type, nullability or key position differs, e.g. title read
                // back as nullable, makes this check fail.
                if (!_infoRecordEntity.equals(_existingRecordEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "record_entity(com.dalrera.android.tv.record.database.entity.RecordEntity).\n"
                            + " Expected:\n" + _infoRecordEntity + "\n"
                            + " Found:\n" + _existingRecordEntity);
                }
                // Eight columns with only id in the primary key; begin_timestamp here is an
                // ordinary column, unlike in record_entity.
                final HashMap<String, TableInfo.Column> _columnsRecordStreamEntity = new HashMap<String, TableInfo.Column>(8);
                _columnsRecordStreamEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordStreamEntity.put("recording_id", new TableInfo.Column("recording_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordStreamEntity.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordStreamEntity.put("drm", new TableInfo.Column("drm", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordStreamEntity.put("format", new TableInfo.Column("format", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordStreamEntity.put("begin_timestamp", new TableInfo.Column("begin_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordStreamEntity.put("end_timestamp", new TableInfo.Column("end_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordStreamEntity.put("playable", new TableInfo.Column("playable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecordStreamEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecordStreamEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecordStreamEntity = new TableInfo("record_stream_entity", _columnsRecordStreamEntity, _foreignKeysRecordStreamEntity, _indicesRecordStreamEntity);
                final TableInfo _existingRecordStreamEntity = TableInfo.read(_db, "record_stream_entity");
                if (!_infoRecordStreamEntity.equals(_existingRecordStreamEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "record_stream_entity(com.dalrera.android.tv.record.database.entity.RecordStreamEntity).\n"
                            + " Expected:\n" + _infoRecordStreamEntity + "\n"
                            + " Found:\n" + _existingRecordStreamEntity);
                }
                // Both columns are not null, with recording_id as the sole key column.
                final HashMap<String, TableInfo.Column> _columnsRecordLocalDataEntity = new HashMap<String, TableInfo.Column>(2);
                _columnsRecordLocalDataEntity.put("recording_id", new TableInfo.Column("recording_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordLocalDataEntity.put("was_delete_proposed", new TableInfo.Column("was_delete_proposed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecordLocalDataEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecordLocalDataEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecordLocalDataEntity = new TableInfo("record_local_data_entity", _columnsRecordLocalDataEntity, _foreignKeysRecordLocalDataEntity, _indicesRecordLocalDataEntity);
                final TableInfo _existingRecordLocalDataEntity = TableInfo.read(_db, "record_local_data_entity");
                if (!_infoRecordLocalDataEntity.equals(_existingRecordLocalDataEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "record_local_data_entity(com.dalrera.android.tv.record.database.entity.RecordLocalDataEntity).\n"
                            + " Expected:\n" + _infoRecordLocalDataEntity + "\n"
                            + " Found:\n" + _existingRecordLocalDataEntity);
                }
                // setting_key alone forms the key, matching the create statement.
                final HashMap<String, TableInfo.Column> _columnsRecordSettingEntity = new HashMap<String, TableInfo.Column>(2);
                _columnsRecordSettingEntity.put("setting_key", new TableInfo.Column("setting_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecordSettingEntity.put("setting_value", new TableInfo.Column("setting_value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecordSettingEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecordSettingEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecordSettingEntity = new TableInfo("record_setting_entity", _columnsRecordSettingEntity, _foreignKeysRecordSettingEntity, _indicesRecordSettingEntity);
                final TableInfo _existingRecordSettingEntity = TableInfo.read(_db, "record_setting_entity");
                if (!_infoRecordSettingEntity.equals(_existingRecordSettingEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "record_setting_entity(com.dalrera.android.tv.record.database.entity.RecordSettingEntity).\n"
                            + " Expected:\n" + _infoRecordSettingEntity + "\n"
                            + " Found:\n" + _existingRecordSettingEntity);
                }
                // Reached only when all four tables matched their expected form.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "d20ad8ecab0d94049ed6a009bb3c40fd", "487e66201944a3c7a48fe24693c3a156");
        // The helper configuration takes the context, the database name and the RoomOpenHelper
        // callback built above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    // Registers the four tables for change tracking. Both maps are empty because the schema has no
    // FTS shadow tables and no views whose underlying tables need listing.
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "record_entity","record_stream_entity","record_local_data_entity","record_setting_entity");
    }

    // Deletes every row in one transaction, then runs a full WAL checkpoint and a VACUUM. All
    // three steps sit in finally, so they run even when a DELETE throws and endTransaction rolls
    // back the deletes.
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the configuration allows main thread
        // queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `record_entity`");
            _db.execSQL("DELETE FROM `record_stream_entity`");
            _db.execSQL("DELETE FROM `record_local_data_entity`");
            _db.execSQL("DELETE FROM `record_setting_entity`");
            // Without this mark, endTransaction rolls back all four deletes.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction; if the caller already had an outer
            // transaction open, endTransaction leaves it open and the VACUUM is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // Maps each DAO interface to the converter classes its implementation reports. Room uses the
    // map to check that the builder supplied those converters.
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(RecordDao.class, RecordDao2.getRequiredTypeConverters());
        _typeConvertersMap.put(RecordStreamDao.class, StreamDao.getRequiredConverters());
        _typeConvertersMap.put(RecordLocalDataDao.class, LocalDataDao.getRequiredConverters());
        _typeConvertersMap.put(RecordSettingDao.class, SettingDao.getRequiredConverters());
        return _typeConvertersMap;
    }

    // The set is empty: this database defines no auto-migration specs.
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    // Returns an empty list, so every version change has to come from migrations supplied in the
    // configuration.
    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
        return _autoMigrations;
    }

    // Returns the cached DAO without locking once it exists. Otherwise it locks this instance and
    // checks again, so two racing threads cannot both construct one. The other three getters lock
    // the same object, so first calls to any of them run one after another.
    @Override
    public RecordDao getRecordDao() {
        if (_recordDao != null) {
            return _recordDao;
        } else {
            synchronized(this) {
                if(_recordDao == null) {
                    // The implementation receives this database instance and is kept for the
                    // lifetime of this object.
                    _recordDao = new RecordDao2(this);
                }
                return _recordDao;
            }
        }
    }

    // Same double-checked lazy creation as getRecordDao, returning a LocalDataDao built around
    // this database.
    @Override
    public RecordLocalDataDao getRecordLocalDataDao() {
        if (_recordLocalDataDao != null) {
            return _recordLocalDataDao;
        } else {
            synchronized(this) {
                if(_recordLocalDataDao == null) {
                    _recordLocalDataDao = new LocalDataDao(this);
                }
                return _recordLocalDataDao;
            }
        }
    }

    // Same double-checked lazy creation as getRecordDao, returning a SettingDao built around this
    // database.
    @Override
    public RecordSettingDao getRecordSettingDao() {
        if (_recordSettingDao != null) {
            return _recordSettingDao;
        } else {
            synchronized(this) {
                if(_recordSettingDao == null) {
                    _recordSettingDao = new SettingDao(this);
                }
                return _recordSettingDao;
            }
        }
    }

    // Same double-checked lazy creation as getRecordDao, returning a StreamDao built around this
    // database.
    @Override
    public RecordStreamDao getRecordStreamDao() {
        if (_recordStreamDao != null) {
            return _recordStreamDao;
        } else {
            synchronized(this) {
                if(_recordStreamDao == null) {
                    _recordStreamDao = new StreamDao(this);
                }
                return _recordStreamDao;
            }
        }
    }
}
