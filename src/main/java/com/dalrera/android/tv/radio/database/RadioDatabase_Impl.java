/*
 * Opens the radio SQLite database at schema version 1 through Room's RoomOpenHelper, creating the
 * radio and last_update tables on first open and writing IDENTITY_HASH into room_master_table.
 * onValidateSchema builds the expected column set for each table, compares it with what TableInfo
 * reads from the file, and reports the first table that differs. clearAllTables, dropAllTables and
 * the InvalidationTracker each name both tables directly. The two DAOs are created once per
 * database object on first request and reused after that.
 */
package com.dalrera.android.tv.radio.database;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.db.dao.LastUpdateDao;
import app.db.dao.LastUpdateDao_Impl;
import app.db.dao.RadioDao;
import app.db.dao.RadioDao_Impl;

/**
 * Room database for schema version 1 with the radio and last_update tables, written by hand in the
 * form Room generates.
 */
@SuppressWarnings("unchecked")
public final class RadioDatabase_Impl extends RadioDatabase {
  /**
   * This is written into room_master_table on creation. RoomOpenHelper accepts a file whose stored
   * hash equals either this value or the legacy hash passed next to it.
   */
  private static final String IDENTITY_HASH = "3c9e1f7a2b5d4e6c8a0f1b2d3e4c5a6f";

  /**
   * These fields are volatile so that a DAO assigned under the lock in its getter is seen fully
   * built by threads that check it without locking.
   */
  private volatile RadioDao _radioDao;

  private volatile LastUpdateDao _lastUpdateDao;

  @Override
  public void clearAllTables() {
    // Emptying tables can block, so this throws on the main thread unless the builder allowed
    // main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction: if either throws, setTransactionSuccessful is skipped
      // and both tables keep their rows.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `radio`");
      _db.execSQL("DELETE FROM `last_update`");
      super.setTransactionSuccessful();
    } finally {
      // Run in finally so the transaction is released on failure too. The FULL checkpoint moves
      // the emptied pages from the write-ahead log into the main file.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so this is skipped when the caller still holds
      // an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The empty maps mean there are no FTS shadow tables or views, so observers are tied to just
    // these two tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "radio","last_update");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets the schema version. The last argument to RoomOpenHelper, the second hash,
    // is the legacy hash: an existing file stamped with it passes the identity check as well as
    // one stamped with IDENTITY_HASH.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Primary keys are single text ids, so at most one row exists per radio id and one per
        // last_update feature.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `radio` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `logo_url` TEXT NOT NULL, `stream_url` TEXT NOT NULL, `position` INTEGER NOT NULL, `last_listening_timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `last_update` (`feature` TEXT NOT NULL, `version` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`feature`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 is where RoomOpenHelper reads the hash back, and INSERT OR REPLACE keeps a single
        // row there.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `radio`");
        _db.execSQL("DROP TABLE IF EXISTS `last_update`");
        // mCallbacks is null when the builder added none, and each callback is told the tables
        // were dropped.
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
        // The connection is stored and change tracking is set up before builder callbacks run, so
        // writes made in a callback's onOpen already reach observers.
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
        // This removes Room's FTS sync triggers before migrating. Since there are no FTS tables
        // here, it has none to find.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected columns of the radio table are built in the form TableInfo reads back from
        // the file, so the two can be compared with equals.
        final HashMap<String, TableInfo.Column> _columnsRadio = new HashMap<String, TableInfo.Column>(6);
        // The arguments are name, SQL type, notNull, primary-key position and default value. id
        // has position 1, being the only key column, and every other column has 0 because it is
        // not part of the key.
        _columnsRadio.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRadio.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRadio.put("logo_url", new TableInfo.Column("logo_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRadio.put("stream_url", new TableInfo.Column("stream_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRadio.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRadio.put("last_listening_timestamp", new TableInfo.Column("last_listening_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoRadio = new TableInfo("radio", _columnsRadio, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // TableInfo.read reads the table as it actually exists in the file. A column that differs
        // in type, nullability or key position makes equals return false.
        final TableInfo _existingRadio = TableInfo.read(_db, "radio");
        // On a mismatch, the message names the table and entity and prints both layouts;
        // RoomOpenHelper then throws with it instead of opening the database.
        if (!_infoRadio.equals(_existingRadio)) {
          return new RoomOpenHelper.ValidationResult(false, "radio(app.db.RadioEntity).\n"
                  + " Expected:\n" + _infoRadio + "\n"
                  + " Found:\n" + _existingRadio);
        }
        // last_update is checked the same way. feature is primary-key position 1, and version and
        // last_update are plain not-null columns.
        final HashMap<String, TableInfo.Column> _columnsLastUpdate = new HashMap<String, TableInfo.Column>(3);
        _columnsLastUpdate.put("feature", new TableInfo.Column("feature", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastUpdate.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastUpdate.put("last_update", new TableInfo.Column("last_update", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoLastUpdate = new TableInfo("last_update", _columnsLastUpdate, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingLastUpdate = TableInfo.read(_db, "last_update");
        if (!_infoLastUpdate.equals(_existingLastUpdate)) {
          return new RoomOpenHelper.ValidationResult(false, "last_update(app.db.LastUpdateEntity).\n"
                  + " Expected:\n" + _infoLastUpdate + "\n"
                  + " Found:\n" + _existingLastUpdate);
        }
        // Both tables matched, so the schema is accepted.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, "7d2a4c6e8f0b1a3c5e7f9b2d4a6c8e0f");
    // The file name and the RoomOpenHelper callback go to the platform helper, so SQLite's create,
    // upgrade and open events reach the delegate. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public RadioDao radioDao() {
    // Double-checked lazy creation. The unlocked read returns an existing DAO, and the check
    // inside the lock keeps two racing threads from each building one. lastUpdateDao works the
    // same way.
    if (_radioDao != null) {
      return _radioDao;
    } else {
      synchronized(this) {
        if (_radioDao == null) {
          _radioDao = new RadioDao_Impl(this);
        }
        return _radioDao;
      }
    }
  }

  @Override
  public LastUpdateDao lastUpdateDao() {
    if (_lastUpdateDao != null) {
      return _lastUpdateDao;
    } else {
      synchronized(this) {
        if (_lastUpdateDao == null) {
          _lastUpdateDao = new LastUpdateDao_Impl(this);
        }
        return _lastUpdateDao;
      }
    }
  }

  @NonNull
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are contributed, so upgrades beyond version 1 depend on migrations or the
    // destructive fallback set on the builder.
    return new ArrayList<Migration>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO implementation reports the converter classes it needs, so that the builder can
    // check they were supplied before any DAO is used.
    _typeConvertersMap.put(RadioDao.class, RadioDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LastUpdateDao.class, LastUpdateDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
