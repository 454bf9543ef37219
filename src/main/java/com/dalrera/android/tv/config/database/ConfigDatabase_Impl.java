/*
 * Opens the config database at schema version 1 with two tables keyed by text: last_update, with
 * one timestamp per feature, and service_config, with one stored string per service name. Unlike
 * the other database classes here, opening validates each existing table against the expected
 * columns and refuses the database with an expected/found message on a mismatch. The DAOs are
 * built lazily once per instance, clearAllTables empties both tables in one transaction, and no
 * auto-migrations or type converters are needed.
 */
package com.dalrera.android.tv.config.database;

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

import app.storage2.LastUpdateDao;
import app.storage2.LastUpdateDaoImpl;
import app.storage2.ServiceConfigDao;
import app.storage2.ServiceConfigDaoImpl;

/**
 * Room database for schema version 1 with the last_update and service_config tables, written by
 * hand in the form Room generates.
 */
@SuppressWarnings("unchecked")
public final class ConfigDatabase_Impl extends ConfigDatabase {
  /**
   * Used as the identity hash and written to room_master_table. A second, different hash is also
   * passed to RoomOpenHelper, and Room accepts a stored value that matches either one.
   */
  private static final String IDENTITY_HASH = "8f3a2c1d4e5b6a7980b1c2d3e4f5a6b7";

  private volatile LastUpdateDao lastUpdateDao;

  private volatile ServiceConfigDao serviceConfigDao;

  @Override
  public void clearAllTables() {
    // Room skips this check when main-thread queries are allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletions share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `last_update`");
      _db.execSQL("DELETE FROM `service_config`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint writes the deletions from the WAL into the main file. VACUUM runs only
      // outside an enclosing transaction, because SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are observed for invalidation.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "last_update", "service_config");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // feature is the sole primary key, so each feature keeps a single last_update value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `last_update` (`feature` TEXT NOT NULL, `last_update` INTEGER NOT NULL, PRIMARY KEY(`feature`))");
        // Each service_name holds exactly one NOT NULL config string.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service_config` (`service_name` TEXT NOT NULL, `service_config` TEXT NOT NULL, PRIMARY KEY(`service_name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `last_update`");
        _db.execSQL("DROP TABLE IF EXISTS `service_config`");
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
        // The connection is set before the tracker starts, so tracking and callbacks use this
        // database.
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
        // Neither table is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected layout of last_update: both columns are NOT NULL, feature is at primary-key
        // position 1, and there are no foreign keys or indices. TableInfo.read loads what the file
        // holds, and equals compares the two.
        final HashMap<String, TableInfo.Column> _columnsLastUpdate = new HashMap<String, TableInfo.Column>(2);
        _columnsLastUpdate.put("feature", new TableInfo.Column("feature", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastUpdate.put("last_update", new TableInfo.Column("last_update", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoLastUpdate = new TableInfo("last_update", _columnsLastUpdate, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingLastUpdate = TableInfo.read(_db, "last_update");
        // A mismatch returns false with an expected/found message, which makes RoomOpenHelper
        // refuse to open the database. The service_config check below is then skipped.
        if (!_infoLastUpdate.equals(_existingLastUpdate)) {
          return new RoomOpenHelper.ValidationResult(false, "last_update(app.database.LastUpdateEntity).\n"
                  + " Expected:\n" + _infoLastUpdate + "\n"
                  + " Found:\n" + _existingLastUpdate);
        }
        final HashMap<String, TableInfo.Column> _columnsServiceConfig = new HashMap<String, TableInfo.Column>(2);
        _columnsServiceConfig.put("service_name", new TableInfo.Column("service_name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServiceConfig.put("service_config", new TableInfo.Column("service_config", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoServiceConfig = new TableInfo("service_config", _columnsServiceConfig, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingServiceConfig = TableInfo.read(_db, "service_config");
        if (!_infoServiceConfig.equals(_existingServiceConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "service_config(app.database.ServiceConfigEntity).\n"
                  + " Expected:\n" + _infoServiceConfig + "\n"
                  + " Found:\n" + _existingServiceConfig);
        }
        // Both tables match the entities, so opening continues.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, "0a1b2c3d4e5f60718293a4b5c6d7e8f9");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public LastUpdateDao getLastUpdateDao() {
    // Unlocked fast path, then a synchronized recheck so that only one LastUpdateDaoImpl is ever
    // built per instance.
    if (lastUpdateDao != null) {
      return lastUpdateDao;
    } else {
      synchronized(this) {
        if (lastUpdateDao == null) {
          lastUpdateDao = new LastUpdateDaoImpl(this);
        }
        return lastUpdateDao;
      }
    }
  }

  @Override
  public ServiceConfigDao getServiceConfigDao() {
    if (serviceConfigDao != null) {
      return serviceConfigDao;
    } else {
      synchronized(this) {
        if (serviceConfigDao == null) {
          serviceConfigDao = new ServiceConfigDaoImpl(this);
        }
        return serviceConfigDao;
      }
    }
  }

  @NonNull
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations. A new list is returned on each call.
    return new ArrayList<Migration>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Neither DAO needs a type converter.
    _typeConvertersMap.put(LastUpdateDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ServiceConfigDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }
}
