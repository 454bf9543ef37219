/*
 * Room implementation of the licence key set database, with one table, licence_key_set, keyed by
 * url and holding a key set id blob and two millisecond values. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops, validates and opens the schema at version 2, and
 * hands it to the open helper factory from the configuration. The invalidation tracker watches
 * that single table so observers hear of changes. The DAO is built lazily, once per database
 * instance.
 */
package com.welvelia.android.exoplayer.v2.offline.licenseCache;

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

import licensekeys.LicenceKeySetDao;
import licensekeys.LicenceKeySetDaoImpl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LicenseKeySetDatabase_Impl extends LicenseKeySetDatabase {
  // volatile so that the unlocked first read in licenseKeySetDao sees a fully built DAO published
  // by another thread.
  private volatile LicenceKeySetDao _licenceKeySetDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 2 is the schema version; the first hash must equal the one createAllTables writes into
    // room_master_table, which RoomOpenHelper checks on open to detect a file built from a
    // different schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // url is the primary key, so two rows can never share a url; how a clash is resolved
        // depends on the DAO's statements.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `licence_key_set` (`url` TEXT NOT NULL, `offlineLicenseKeySetId` BLOB NOT NULL, `licenceValidityMs` INTEGER NOT NULL, `licenseDurationMs` INTEGER NOT NULL, PRIMARY KEY(`url`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd233352c96595394b8212f550c48a22c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // After the drop, each registered callback is told of the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `licence_key_set`");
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
        // The handle is stored and the tracker is set up on it before the user callbacks run, so
        // those callbacks can already query and observe.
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
        // Removes full-text-search sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns with name, type, NOT NULL flag and primary key position: 1 for url, 0
        // for the others.
        final HashMap<String, TableInfo.Column> _columnsLicenceKeySet = new HashMap<String, TableInfo.Column>(4);
        _columnsLicenceKeySet.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLicenceKeySet.put("offlineLicenseKeySetId", new TableInfo.Column("offlineLicenseKeySetId", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLicenceKeySet.put("licenceValidityMs", new TableInfo.Column("licenceValidityMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLicenceKeySet.put("licenseDurationMs", new TableInfo.Column("licenseDurationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLicenceKeySet = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLicenceKeySet = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLicenceKeySet = new TableInfo("licence_key_set", _columnsLicenceKeySet, _foreignKeysLicenceKeySet, _indicesLicenceKeySet);
        final TableInfo _existingLicenceKeySet = TableInfo.read(_db, "licence_key_set");
        // Any difference from the table read off disk, in columns, foreign keys or indices, fails
        // validation, and the message shows both versions.
        if (! _infoLicenceKeySet.equals(_existingLicenceKeySet)) {
          return new RoomOpenHelper.ValidationResult(false, "licence_key_set(com.welvelia.android.exoplayer.v2.offline.licenseCache.LicenseKeySetEntity).\n"
                  + " Expected:\n" + _infoLicenceKeySet + "\n"
                  + " Found:\n" + _existingLicenceKeySet);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d233352c96595394b8212f550c48a22c", "668d29aa8cd04154f60eb04edfb8736c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder's configuration, so the builder chooses the SQLite
    // implementation underneath.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only licence_key_set is tracked; there are no shadow tables and no views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "licence_key_set");
  }

  @Override
  public void clearAllTables() {
    // Does blocking disk work, so it refuses to run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `licence_key_set`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, the checkpoint flushes the write-ahead log. VACUUM then
      // reclaims the freed space, but it is skipped while an outer transaction is still open,
      // since SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared, which matches the empty spec set below.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the converters the DAO needs so that Room can check they were supplied.
    _typeConvertersMap.put(LicenceKeySetDao.class, LicenceKeySetDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public LicenceKeySetDao licenseKeySetDao() {
    // Double-checked locking: once the DAO exists the lock is skipped, and the second null check
    // inside the lock stops two threads from both creating one.
    if (_licenceKeySetDao != null) {
      return _licenceKeySetDao;
    } else {
      synchronized(this) {
        if(_licenceKeySetDao == null) {
          _licenceKeySetDao = new LicenceKeySetDaoImpl(this);
        }
        return _licenceKeySetDao;
      }
    }
  }
}
