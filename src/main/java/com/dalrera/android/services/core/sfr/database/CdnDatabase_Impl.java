/*
 * Builds the Room open helper and invalidation tracker for the operator CDN data, driving table
 * creation, clearing, dropping, change tracking and schema checks from the single TABLES array, so
 * a table added there reaches all five. Room calls createOpenHelper with its configuration, and
 * the delegate creates or drops tables, records the identity hash and validates columns when the
 * database opens. onOpen stores the opened database and starts the tracker before user callbacks
 * run. Each DAO getter builds its implementation on first use and returns that instance
 * afterwards.
 */
package com.dalrera.android.services.core.sfr.database;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.splash.AppDataDao;
import app.splash.AppDataDaoImpl;
import app.splash.MoreInfoDao;
import app.splash.MoreInfoDaoImpl;
import app.splash.SplashDao;
import app.splash.SplashDaoImpl;

/**
 * Room database for schema version 6 with six entity tables, written by hand in the form Room
 * generates. DAO instances are created lazily and cached, one per database object.
 */
@SuppressWarnings("unchecked")
public final class CdnDatabase_Impl extends CdnDatabase {
  /**
   * Written into room_master_table when the tables are created, and passed to RoomOpenHelper as
   * the identity hash it expects to find on open.
   */
  private static final String IDENTITY_HASH = "5b0c1f3e7d2a4c8e9f6a1b2c3d4e5f60";

  /**
   * The CREATE statement of each table, keyed by table name. createAllTables runs them and
   * onValidateSchema checks that each table exists with these columns.
   */
  private static final String[][] TABLES = {
      {"dalrera_core_sfr_application", "CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_application` (`package_name` TEXT NOT NULL, `name` TEXT, `description` TEXT, `icon` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`package_name`))"},
      {"dalrera_core_sfr_splash_settings", "CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_splash_settings` (`splash_version` INTEGER, `language` TEXT, `size` TEXT, `orientation` TEXT, `images` TEXT, `splash_run` INTEGER NOT NULL, PRIMARY KEY(`splash_version`))"},
      {"dalrera_core_sfr_splash_pictures", "CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_splash_pictures` (`version` INTEGER NOT NULL, `image_index` INTEGER NOT NULL, `language` TEXT NOT NULL, `orientation` TEXT NOT NULL, `image` BLOB, PRIMARY KEY(`version`, `image_index`, `language`, `orientation`))"},
      {"dalrera_core_sfr_tutorial", "CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_tutorial` (`tutorial_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`tutorial_id`))"},
      {"dalrera_core_sfr_more_info", "CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_more_info` (`device` TEXT NOT NULL, `type` TEXT NOT NULL, `version` TEXT NOT NULL, `language` TEXT, `language_default` TEXT, `file` TEXT, PRIMARY KEY(`device`, `type`, `version`))"},
      {"dalrera_core_sfr_cdn_ws_result", "CREATE TABLE IF NOT EXISTS `dalrera_core_sfr_cdn_ws_result` (`service` TEXT NOT NULL, `success` INTEGER NOT NULL, `local_ts` INTEGER NOT NULL, `version` INTEGER NOT NULL DEFAULT \"\", `error_type` TEXT NOT NULL DEFAULT \"\", PRIMARY KEY(`service`))"},
  };

  /**
   * Volatile, so a DAO built under the lock in its getter is seen by threads that read the field
   * without the lock.
   */
  private volatile SplashDao splashDao;

  private volatile AppDataDao appDataDao;

  private volatile MoreInfoDao moreInfoDao;

  @Override
  public void clearAllTables() {
    // Room's check throws when this runs on the main thread, unless the database allows
    // main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction: if one throws, setTransactionSuccessful is never
      // reached and endTransaction rolls every table back.
      super.beginTransaction();
      for (String[] table : TABLES) {
        _db.execSQL("DELETE FROM `" + table[0] + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This sits in finally, so it runs even when a delete failed; the full checkpoint moves
      // logged changes into the main database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller's own
      // transaction still surrounds this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Room tracks changes by table name; the names are the first entry of each TABLES row, in the
    // same order.
    final String[] _tables = new String[TABLES.length];
    for (int _i = 0; _i < TABLES.length; _i++) {
      _tables[_i] = TABLES[_i][0];
    }
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, _tables);
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 6 given to the delegate is the schema version Room compares with the stored one to
    // decide whether migrations must run.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        for (String[] table : TABLES) {
          _db.execSQL(table[1]);
        }
        // Room reads this row on open to compare the stored schema hash with IDENTITY_HASH.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        for (String[] table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + table[0] + "`");
        }
        // Registered callbacks hear of the destructive migration only after every table has been
        // dropped.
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
        // Stored before the tracker starts and before callbacks run, so both already find this
        // database in place.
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
        // Removes Room's FTS sync triggers before any migration step touches the tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      /**
       * Each table must exist and hold every column its CREATE statement names.
       */
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        for (String[] table : TABLES) {
          final TableInfo _existing = TableInfo.read(_db, table[0]);
          final String _create = table[1];
          // Keeps the text after the first '(' and splits it on ", ". For "`package_name` TEXT NOT
          // NULL" the part starts with a backtick and yields package_name, while "PRIMARY
          // KEY(...)" is skipped. Key columns after the first also start with a backtick and are
          // checked a second time.
          final String _columns = _create.substring(_create.indexOf('(') + 1);
          for (String _part : _columns.split(", ")) {
            if (_part.startsWith("`")) {
              final String _name = _part.substring(1, _part.indexOf('`', 1));
              if (!_existing.columns.containsKey(_name)) {
                // Reports the first missing column along with the table as found; only whether a
                // column exists is checked, not its type or nullability.
                return new RoomOpenHelper.ValidationResult(false, table[0] + " lacks column " + _name + ".\n"
                    + " Found:\n" + _existing);
              }
            }
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, "c1f0e2d3b4a5968778695a4b3c2d1e0f");
    // The factory from the configuration builds the actual SQLite helper, using this callback and
    // the configured file name.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public SplashDao splashDao() {
    // Double-checked locking: the unlocked read serves the common case, and the second null check
    // under the lock stops two threads from each building a DAO.
    if (splashDao != null) {
      return splashDao;
    } else {
      synchronized(this) {
        if (splashDao == null) {
          splashDao = new SplashDaoImpl(this);
        }
        return splashDao;
      }
    }
  }

  @Override
  public AppDataDao appDataDao() {
    if (appDataDao != null) {
      return appDataDao;
    } else {
      synchronized(this) {
        if (appDataDao == null) {
          appDataDao = new AppDataDaoImpl(this);
        }
        return appDataDao;
      }
    }
  }

  @Override
  public MoreInfoDao moreInfoDao() {
    if (moreInfoDao != null) {
      return moreInfoDao;
    } else {
      synchronized(this) {
        if (moreInfoDao == null) {
          moreInfoDao = new MoreInfoDaoImpl(this);
        }
        return moreInfoDao;
      }
    }
  }

  @NonNull
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so no auto-migration specs are required either.
    return new ArrayList<Migration>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports needing.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SplashDao.class, SplashDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AppDataDao.class, AppDataDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MoreInfoDao.class, MoreInfoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
