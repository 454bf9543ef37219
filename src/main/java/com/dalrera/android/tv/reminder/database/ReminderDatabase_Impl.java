/*
 * Builds the SQLite open helper that Room uses to create, check and open a version 1 schema of two
 * tables, and hands out one lazily created DAO per table. createOpenHelper wires a RoomOpenHelper
 * delegate whose callbacks create or drop the tables, record an identity hash in
 * room_master_table, and compare the live schema with the expected one on open.
 * createInvalidationTracker lists both tables so that observers are told when either one changes.
 * clearAllTables empties both tables in one transaction. The two DAO getters share the instance
 * lock of this database.
 */
package com.dalrera.android.tv.reminder.database;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.reminder.db.ReminderDao;
import app.reminder.db.ReminderDaoImpl;
import app.reminder.db.ReminderSettingDao;
import app.reminder.db.ReminderSettingDaoImpl;

/**
 * Room's database for reminders, written as Room writes it: the tables reminder and
 * reminder_setting_entity of the entities ReminderEntity and ReminderSettingEntity (version 1).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReminderDatabase_Impl extends ReminderDatabase {
    // Cached DAO, created on the first call to getReminderDao; it is volatile so that a thread
    // reading it outside the lock sees a fully built instance.
    private volatile ReminderDao _reminderDao;

    // Same lazy, volatile cache for the settings DAO, filled by getReminderSettingsDao.
    private volatile ReminderSettingDao _reminderSettingDao;

    // The returned helper opens the file named in configuration and routes its lifecycle events
    // through the delegate built below.
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 given to Delegate is the schema version, and a stored version that differs makes
        // RoomOpenHelper look for migrations. The two hash strings after the delegate are compared
        // with the one kept in room_master_table, so a schema change without a version change is
        // detected on open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types and NOT NULL flags here must match those in onValidateSchema, or
                // the first open after creation fails validation. diffusion_id alone is the
                // primary key, so a second reminder with the same diffusion_id conflicts with the
                // first.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `reminder` (`diffusion_id` TEXT NOT NULL, `epg_id` TEXT NOT NULL, `title` TEXT NOT NULL, `message` TEXT NOT NULL, `date_ms` INTEGER NOT NULL, `expiration_date_ms` INTEGER NOT NULL, `request_code` INTEGER NOT NULL, `uri` TEXT NOT NULL, PRIMARY KEY(`diffusion_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `reminder_setting_entity` (`setting_key` TEXT NOT NULL, `setting_value` TEXT NOT NULL, PRIMARY KEY(`setting_key`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps a single row, so running creation again
                // overwrites the stored hash instead of adding a second row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c1d0d2b9e3f4a6b8c7d6e5f4a3b2c1d')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the two entity tables are dropped. Each registered callback hears
                // onDestructiveMigration after both drops have run.
                _db.execSQL("DROP TABLE IF EXISTS `reminder`");
                _db.execSQL("DROP TABLE IF EXISTS `reminder_setting_entity`");
                // mCallbacks is null when no callback was registered, which is why each loop is
                // guarded.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase and the invalidation tracker are set up before the user callbacks run,
                // so a callback's onOpen can already query through this database and have its
                // writes tracked.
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
                // Clears FTS sync triggers before any migration runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected schema of the reminder table. In each Column the boolean is NOT NULL
                // and the int is the column's position in the primary key: 1 for diffusion_id and
                // 0 for the seven columns outside the key. The map is sized for the eight columns.
                final HashMap<String, TableInfo.Column> _columnsReminder = new HashMap<String, TableInfo.Column>(8);
                _columnsReminder.put("diffusion_id", new TableInfo.Column("diffusion_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReminder.put("epg_id", new TableInfo.Column("epg_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReminder.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReminder.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReminder.put("date_ms", new TableInfo.Column("date_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReminder.put("expiration_date_ms", new TableInfo.Column("expiration_date_ms", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReminder.put("request_code", new TableInfo.Column("request_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsReminder.put("uri", new TableInfo.Column("uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoReminder = new TableInfo("reminder", _columnsReminder, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // TableInfo.read inspects the live table, and equals compares its columns, foreign
                // keys and indices, so an extra column or a changed type fails the check.
                final TableInfo _existingReminder = TableInfo.read(_db, "reminder");
                if (!_infoReminder.equals(_existingReminder)) {
                    // A false result stops the open with this message, which prints the expected
                    // schema and the found schema one after the other.
                    return new RoomOpenHelper.ValidationResult(false, "reminder(db.reminder.ReminderEntity).\n"
                            + " Expected:\n" + _infoReminder + "\n"
                            + " Found:\n" + _existingReminder);
                }
                // Same check for the settings table. setting_key is the only key column, so each
                // key holds one value.
                final HashMap<String, TableInfo.Column> _columnsSetting = new HashMap<String, TableInfo.Column>(2);
                _columnsSetting.put("setting_key", new TableInfo.Column("setting_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSetting.put("setting_value", new TableInfo.Column("setting_value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoSetting = new TableInfo("reminder_setting_entity", _columnsSetting, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingSetting = TableInfo.read(_db, "reminder_setting_entity");
                if (!_infoSetting.equals(_existingSetting)) {
                    return new RoomOpenHelper.ValidationResult(false, "reminder_setting_entity(db.reminder.ReminderSettingEntity).\n"
                            + " Expected:\n" + _infoSetting + "\n"
                            + " Found:\n" + _existingSetting);
                }
                // Reached only when both tables matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5c1d0d2b9e3f4a6b8c7d6e5f4a3b2c1d", "0b9e8d7c6b5a4f3e2d1c0b9a8f7e6d5c");
        // Passes the database name from configuration. With SupportSQLiteOpenHelper a null name
        // gives an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    // The tracker watches both tables. There are no FTS shadow tables and no views, so both maps
    // are empty.
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "reminder", "reminder_setting_entity");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the deletes and VACUUM block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes run in one transaction, so either both tables are emptied or, on
            // failure, neither is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `reminder`");
            _db.execSQL("DELETE FROM `reminder_setting_entity`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs in finally, so it also runs when a delete fails. The checkpoint moves WAL
            // content into the main file and VACUUM then reclaims space. VACUUM cannot run inside
            // a transaction, so it is skipped while a caller still holds an outer one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Neither DAO needs a type converter, so each maps to an empty list.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ReminderDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(ReminderSettingDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are declared, and getAutoMigrations returns an empty list to
        // match.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList(new Migration[0]);
    }

    // Double-checked locking. The unlocked read is the fast path once the DAO exists, and the
    // second check under the lock stops two threads from each creating one, so every caller gets
    // the same instance.
    @Override
    public ReminderDao getReminderDao() {
        if (_reminderDao != null) {
            return _reminderDao;
        } else {
            synchronized (this) {
                if (_reminderDao == null) {
                    _reminderDao = new ReminderDaoImpl(this);
                }
                return _reminderDao;
            }
        }
    }

    // Same pattern as getReminderDao, on the same lock (this), so creating one DAO briefly blocks
    // creating the other.
    @Override
    public ReminderSettingDao getReminderSettingsDao() {
        if (_reminderSettingDao != null) {
            return _reminderSettingDao;
        } else {
            synchronized (this) {
                if (_reminderSettingDao == null) {
                    _reminderSettingDao = new ReminderSettingDaoImpl(this);
                }
                return _reminderSettingDao;
            }
        }
    }
}
