/*
 * Builds and manages a Room-backed SQLite database of twelve tables: app-init response and status,
 * configuration entries, identities, GAdId, sessions, tags, realtime tags, request configuration,
 * web-service results, push configuration and custom data. createOpenHelper wires a RoomOpenHelper
 * whose delegate creates, drops and validates those tables at schema version 12.
 * createInvalidationTracker registers the same table names for change notifications. The DAO
 * getters each build one implementation bound to this instance on first use, while
 * getRequiredTypeConverters and getAutoMigrations tell the Room runtime which converters and
 * migration steps are needed. The table list is repeated in clearAllTables, the tracker,
 * createAllTables, dropAllTables and onValidateSchema, so adding or renaming a table means
 * changing all five.
 */
package com.dalrera.android.services.core.database;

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

import app.database2.AppInitDao;
import app.database2.CustomDataDao;
import app.database2.CustomDataDaoImpl;
import app.database2.IdentityDao;
import app.database2.IdentityDaoImpl;
import app.database2.InitAppDaoImpl;
import app.database2.RequestDao;
import app.database2.RequestDaoImpl;
import app.database2.SessionDao;
import app.database2.SessionTagDaoImpl;

/**
 * Room's builder finds a database implementation by the base class name plus the _Impl suffix, so
 * this class and SunDatabase must keep matching names; every override here answers a hook of the
 * base RoomDatabase.
 */
@SuppressWarnings("unchecked")
public final class SunDatabase_Impl extends SunDatabase {
  /**
   * Each DAO field is volatile so that the unlocked first null check in its getter sees a fully
   * constructed instance published by another thread; each field stays null until its getter first
   * runs.
   */
  private volatile AppInitDao initAppDao;

  private volatile SessionDao sessionDao;

  private volatile IdentityDao identityDao;

  private volatile RequestDao requestDao;

  private volatile CustomDataDao customDataDao;

  @Override
  public void clearAllTables() {
    // The base class throws here on the main thread unless main-thread queries were allowed in the
    // builder, since deleting and vacuuming every table can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through the RoomDatabase wrapper rather than _db directly, so the
      // invalidation tracker syncs its triggers first and refreshes observers once the outermost
      // transaction ends.
      super.beginTransaction();
      // The deletes can run in any order because no table declares foreign keys, as the empty
      // foreign-key sets in onValidateSchema confirm. DELETE does not reset sqlite_sequence, so
      // AUTOINCREMENT ids keep counting up after a clear.
      _db.execSQL("DELETE FROM `init_app_response`");
      _db.execSQL("DELETE FROM `init_app_status`");
      _db.execSQL("DELETE FROM `ConfigurationEntry`");
      _db.execSQL("DELETE FROM `identity`");
      _db.execSQL("DELETE FROM `GAdId`");
      _db.execSQL("DELETE FROM `Session`");
      _db.execSQL("DELETE FROM `Tag`");
      _db.execSQL("DELETE FROM `RealtimeTag`");
      _db.execSQL("DELETE FROM `RequestConfiguration`");
      _db.execSQL("DELETE FROM `WsResult`");
      _db.execSQL("DELETE FROM `DbPushConfiguration`");
      _db.execSQL("DELETE FROM `CustomData`");
      // Reached only if all twelve deletes succeeded; an exception skips it, so endTransaction in
      // finally rolls every delete back together and no table is left half-cleared.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller's outer
      // transaction is still open; freed pages then stay in the file until a later vacuum.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: no table is registered as a shadow table of another and no view depends
    // on these tables, so the tracker watches only the twelve names passed below.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers on the tracker are notified only for tables named here; a table added to the
    // schema but left out of this list would accept writes without ever notifying them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "init_app_response","init_app_status","ConfigurationEntry","identity","GAdId","Session","Tag","RealtimeTag","RequestConfiguration","WsResult","DbPushConfiguration","CustomData");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 12 given to the delegate is the schema version; RoomOpenHelper compares it with the
    // version stored in the file to decide between creating, migrating or just opening. The two
    // strings after the delegate are the identity hash and the legacy hash it checks against
    // room_master_table, and the first must stay equal to the value inserted in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every CREATE uses IF NOT EXISTS, so running createAllTables on a file that already holds
        // some tables does not fail. Each column's type, nullability and key position here must
        // match what onValidateSchema expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `init_app_response` (`id` INTEGER NOT NULL, `server_timestamp` INTEGER, `device_timestamp` INTEGER, `nps` INTEGER, `redirectToStore` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `init_app_status` (`id` INTEGER NOT NULL, `app_action` INTEGER NOT NULL, `message` TEXT, `url` TEXT, `count` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ConfigurationEntry` (`name` TEXT NOT NULL, `key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`name`, `key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `identity` (`category` INTEGER NOT NULL, `type` INTEGER NOT NULL, `userId` TEXT NOT NULL, `isNetworkAuthenticated` INTEGER NOT NULL, `userProfile` TEXT, PRIMARY KEY(`category`, `type`, `userId`))");
        // AUTOINCREMENT makes SQLite hand out ids above any ever used, even after deletes,
        // tracking the highest one in sqlite_sequence; GAdId, Session, Tag, RealtimeTag and
        // RequestConfiguration use it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `GAdId` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `googleAdIdEnabled` INTEGER NOT NULL, `googleAdIdAuthorized` INTEGER NOT NULL, `googleAdId` TEXT)");
        // session_rt_tags_count is the only column with a default: a row inserted without it gets
        // 0, and onValidateSchema expects that default as the text "0".
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Session` (`session_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_ts` INTEGER, `session_type` TEXT, `session_trigger` TEXT, `session_duration` INTEGER, `session_application` TEXT, `session_os` TEXT, `session_device` TEXT, `session_network` TEXT, `session_rt_tags_count` INTEGER DEFAULT 0)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Tag` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag_session_id` INTEGER NOT NULL, `tag_ts` TEXT, `tag_type` TEXT, `tag_key` TEXT, `tag_value` TEXT, `tag_info` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RealtimeTag` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rt_tag_session_id` TEXT, `rt_tag_session_type` TEXT, `rt_tag_ts` TEXT, `rt_tag_type` TEXT, `rt_tag_key` TEXT, `rt_tag_value` TEXT, `rt_tag_identity` TEXT, `rt_tag_line` TEXT, `rt_tag_order` TEXT, `rt_tag_duration_ms` INTEGER, `rt_tag_kv` TEXT, `rt_tag_os` TEXT, `rt_tag_device` TEXT, `rt_tag_network` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RequestConfiguration` (`dbId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `updatePushConfiguration` INTEGER NOT NULL, `updateIdentities` INTEGER NOT NULL)");
        // WsResult is keyed on (service, success), so each service value can have at most two
        // rows, one per success value; writing the same pair again conflicts with the stored row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WsResult` (`service` INTEGER NOT NULL, `success` INTEGER NOT NULL, `errorType` INTEGER, `server_ts` TEXT, `local_ts` INTEGER NOT NULL, `error_code` INTEGER, `error_message` TEXT, PRIMARY KEY(`service`, `success`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbPushConfiguration` (`push_configuration_connector` TEXT NOT NULL, `push_configuration_token` TEXT, `push_configuration_system_enabled` INTEGER NOT NULL, `push_id` TEXT, PRIMARY KEY(`push_configuration_connector`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CustomData` (`type` TEXT NOT NULL, `key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`type`, `key`))");
        // room_master_table keeps a single row with id 42 whose identity_hash RoomOpenHelper reads
        // on open; INSERT OR REPLACE overwrites that row rather than adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '61599bbe649de5cccd0c76cf0754935e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS lets the drop succeed on a file that lacks some tables; this runs on
        // destructive fallback, after which RoomOpenHelper recreates the tables through
        // createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `init_app_response`");
        _db.execSQL("DROP TABLE IF EXISTS `init_app_status`");
        _db.execSQL("DROP TABLE IF EXISTS `ConfigurationEntry`");
        _db.execSQL("DROP TABLE IF EXISTS `identity`");
        _db.execSQL("DROP TABLE IF EXISTS `GAdId`");
        _db.execSQL("DROP TABLE IF EXISTS `Session`");
        _db.execSQL("DROP TABLE IF EXISTS `Tag`");
        _db.execSQL("DROP TABLE IF EXISTS `RealtimeTag`");
        _db.execSQL("DROP TABLE IF EXISTS `RequestConfiguration`");
        _db.execSQL("DROP TABLE IF EXISTS `WsResult`");
        _db.execSQL("DROP TABLE IF EXISTS `DbPushConfiguration`");
        _db.execSQL("DROP TABLE IF EXISTS `CustomData`");
        // mCallbacks holds the builder's RoomDatabase.Callback list and is null when none were
        // added; callbacks hear about destructive migration only after all twelve tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs only for a brand-new file, after createAllTables, so builder callbacks can seed
        // rows into tables that already exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first so the base class sees an open database, then the invalidation
        // tracker prepares its tracking state on this connection; callbacks run last, when the
        // database is fully usable.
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
        // Before any migration step runs, FTS sync triggers are dropped so migration SQL can alter
        // or rebuild tables without those triggers firing on half-migrated data.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsInitAppResponse = new HashMap<String, TableInfo.Column>(5);
        // TableInfo.Column takes name, SQL type, not-null flag, 1-based primary-key position (0
        // when outside the key), default value and origin. Here id is position 1 of a one-column
        // key, matching PRIMARY KEY(`id`).
        _columnsInitAppResponse.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInitAppResponse.put("server_timestamp", new TableInfo.Column("server_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInitAppResponse.put("device_timestamp", new TableInfo.Column("device_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInitAppResponse.put("nps", new TableInfo.Column("nps", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInitAppResponse.put("redirectToStore", new TableInfo.Column("redirectToStore", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInitAppResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInitAppResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInitAppResponse = new TableInfo("init_app_response", _columnsInitAppResponse, _foreignKeysInitAppResponse, _indicesInitAppResponse);
        final TableInfo _existingInitAppResponse = TableInfo.read(_db, "init_app_response");
        // TableInfo.equals compares name, columns, foreign keys and indices, so a migration that
        // leaves a wrong type, nullability or key position in this table fails here.
        if (! _infoInitAppResponse.equals(_existingInitAppResponse)) {
          return new RoomOpenHelper.ValidationResult(false, "init_app_response(com.dalrera.android.services.core.internal.data.WsInitApp.Response).\n"
                  + " Expected:\n" + _infoInitAppResponse + "\n"
                  + " Found:\n" + _existingInitAppResponse);
        }
        final HashMap<String, TableInfo.Column> _columnsInitAppStatus = new HashMap<String, TableInfo.Column>(5);
        _columnsInitAppStatus.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInitAppStatus.put("app_action", new TableInfo.Column("app_action", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInitAppStatus.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInitAppStatus.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInitAppStatus.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInitAppStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInitAppStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInitAppStatus = new TableInfo("init_app_status", _columnsInitAppStatus, _foreignKeysInitAppStatus, _indicesInitAppStatus);
        final TableInfo _existingInitAppStatus = TableInfo.read(_db, "init_app_status");
        if (! _infoInitAppStatus.equals(_existingInitAppStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "init_app_status(com.dalrera.android.services.common.api.data.Status).\n"
                  + " Expected:\n" + _infoInitAppStatus + "\n"
                  + " Found:\n" + _existingInitAppStatus);
        }
        final HashMap<String, TableInfo.Column> _columnsConfigurationEntry = new HashMap<String, TableInfo.Column>(3);
        _columnsConfigurationEntry.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // key is position 2 of the composite key (name, key); swapping the positions with name
        // would no longer match PRIMARY KEY(`name`, `key`) and validation would fail.
        _columnsConfigurationEntry.put("key", new TableInfo.Column("key", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfigurationEntry.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigurationEntry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfigurationEntry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigurationEntry = new TableInfo("ConfigurationEntry", _columnsConfigurationEntry, _foreignKeysConfigurationEntry, _indicesConfigurationEntry);
        final TableInfo _existingConfigurationEntry = TableInfo.read(_db, "ConfigurationEntry");
        if (! _infoConfigurationEntry.equals(_existingConfigurationEntry)) {
          return new RoomOpenHelper.ValidationResult(false, "ConfigurationEntry(com.dalrera.android.services.common.api.data.Configuration.ConfigurationEntry).\n"
                  + " Expected:\n" + _infoConfigurationEntry + "\n"
                  + " Found:\n" + _existingConfigurationEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsIdentity = new HashMap<String, TableInfo.Column>(5);
        _columnsIdentity.put("category", new TableInfo.Column("category", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIdentity.put("type", new TableInfo.Column("type", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // userId closes the three-column key (category, type, userId) at position 3, so one
        // identity row exists per combination of all three values.
        _columnsIdentity.put("userId", new TableInfo.Column("userId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIdentity.put("isNetworkAuthenticated", new TableInfo.Column("isNetworkAuthenticated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIdentity.put("userProfile", new TableInfo.Column("userProfile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIdentity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIdentity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIdentity = new TableInfo("identity", _columnsIdentity, _foreignKeysIdentity, _indicesIdentity);
        final TableInfo _existingIdentity = TableInfo.read(_db, "identity");
        if (! _infoIdentity.equals(_existingIdentity)) {
          return new RoomOpenHelper.ValidationResult(false, "identity(com.dalrera.android.services.core.internal.data.db.DbIdentity).\n"
                  + " Expected:\n" + _infoIdentity + "\n"
                  + " Found:\n" + _existingIdentity);
        }
        final HashMap<String, TableInfo.Column> _columnsGAdId = new HashMap<String, TableInfo.Column>(4);
        // TableInfo does not record AUTOINCREMENT, so for GAdId.id only the INTEGER type, not-null
        // flag and key position 1 are checked.
        _columnsGAdId.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGAdId.put("googleAdIdEnabled", new TableInfo.Column("googleAdIdEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGAdId.put("googleAdIdAuthorized", new TableInfo.Column("googleAdIdAuthorized", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGAdId.put("googleAdId", new TableInfo.Column("googleAdId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGAdId = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGAdId = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGAdId = new TableInfo("GAdId", _columnsGAdId, _foreignKeysGAdId, _indicesGAdId);
        final TableInfo _existingGAdId = TableInfo.read(_db, "GAdId");
        if (! _infoGAdId.equals(_existingGAdId)) {
          return new RoomOpenHelper.ValidationResult(false, "GAdId(com.dalrera.android.services.common.api.data.GAdId).\n"
                  + " Expected:\n" + _infoGAdId + "\n"
                  + " Found:\n" + _existingGAdId);
        }
        final HashMap<String, TableInfo.Column> _columnsSession = new HashMap<String, TableInfo.Column>(10);
        _columnsSession.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("session_ts", new TableInfo.Column("session_ts", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("session_type", new TableInfo.Column("session_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("session_trigger", new TableInfo.Column("session_trigger", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("session_duration", new TableInfo.Column("session_duration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("session_application", new TableInfo.Column("session_application", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("session_os", new TableInfo.Column("session_os", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("session_device", new TableInfo.Column("session_device", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("session_network", new TableInfo.Column("session_network", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Because the expected default is non-null, validation also requires the existing column's
        // default to equal "0"; a migration that added this column without DEFAULT 0 fails here.
        _columnsSession.put("session_rt_tags_count", new TableInfo.Column("session_rt_tags_count", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSession = new TableInfo("Session", _columnsSession, _foreignKeysSession, _indicesSession);
        final TableInfo _existingSession = TableInfo.read(_db, "Session");
        if (! _infoSession.equals(_existingSession)) {
          return new RoomOpenHelper.ValidationResult(false, "Session(com.dalrera.android.services.core.internal.data.Session).\n"
                  + " Expected:\n" + _infoSession + "\n"
                  + " Found:\n" + _existingSession);
        }
        final HashMap<String, TableInfo.Column> _columnsTag = new HashMap<String, TableInfo.Column>(7);
        _columnsTag.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // tag_session_id is NOT NULL but has no foreign key, so the schema itself does not require
        // a matching Session row to exist.
        _columnsTag.put("tag_session_id", new TableInfo.Column("tag_session_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTag.put("tag_ts", new TableInfo.Column("tag_ts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTag.put("tag_type", new TableInfo.Column("tag_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTag.put("tag_key", new TableInfo.Column("tag_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTag.put("tag_value", new TableInfo.Column("tag_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTag.put("tag_info", new TableInfo.Column("tag_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTag = new TableInfo("Tag", _columnsTag, _foreignKeysTag, _indicesTag);
        final TableInfo _existingTag = TableInfo.read(_db, "Tag");
        if (! _infoTag.equals(_existingTag)) {
          return new RoomOpenHelper.ValidationResult(false, "Tag(com.dalrera.android.services.core.internal.data.Tag).\n"
                  + " Expected:\n" + _infoTag + "\n"
                  + " Found:\n" + _existingTag);
        }
        final HashMap<String, TableInfo.Column> _columnsRealtimeTag = new HashMap<String, TableInfo.Column>(15);
        _columnsRealtimeTag.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // rt_tag_session_id is TEXT whereas Tag.tag_session_id and Session.session_id are INTEGER;
        // each is checked against its own declaration, so changing any of these types needs a
        // migration.
        _columnsRealtimeTag.put("rt_tag_session_id", new TableInfo.Column("rt_tag_session_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtimeTag.put("rt_tag_session_type", new TableInfo.Column("rt_tag_session_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtimeTag.put("rt_tag_ts", new TableInfo.Column("rt_tag_ts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtimeTag.put("rt_tag_type", new TableInfo.Column("rt_tag_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtimeTag.put("rt_tag_key", new TableInfo.Column("rt_tag_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtimeTag.put("rt_tag_value", new TableInfo.Column("rt_tag_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtimeTag.put("rt_tag_identity", new TableInfo.Column("rt_tag_identity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtimeTag.put("rt_tag_line", new TableInfo.Column("rt_tag_line", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtimeTag.put("rt_tag_order", new TableInfo.Column("rt_tag_order", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtimeTag.put("rt_tag_duration_ms", new TableInfo.Column("rt_tag_duration_ms", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtimeTag.put("rt_tag_kv", new TableInfo.Column("rt_tag_kv", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtimeTag.put("rt_tag_os", new TableInfo.Column("rt_tag_os", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtimeTag.put("rt_tag_device", new TableInfo.Column("rt_tag_device", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealtimeTag.put("rt_tag_network", new TableInfo.Column("rt_tag_network", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRealtimeTag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRealtimeTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRealtimeTag = new TableInfo("RealtimeTag", _columnsRealtimeTag, _foreignKeysRealtimeTag, _indicesRealtimeTag);
        final TableInfo _existingRealtimeTag = TableInfo.read(_db, "RealtimeTag");
        if (! _infoRealtimeTag.equals(_existingRealtimeTag)) {
          return new RoomOpenHelper.ValidationResult(false, "RealtimeTag(com.dalrera.android.services.core.internal.data.RealtimeTag).\n"
                  + " Expected:\n" + _infoRealtimeTag + "\n"
                  + " Found:\n" + _existingRealtimeTag);
        }
        final HashMap<String, TableInfo.Column> _columnsRequestConfiguration = new HashMap<String, TableInfo.Column>(3);
        _columnsRequestConfiguration.put("dbId", new TableInfo.Column("dbId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestConfiguration.put("updatePushConfiguration", new TableInfo.Column("updatePushConfiguration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRequestConfiguration.put("updateIdentities", new TableInfo.Column("updateIdentities", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRequestConfiguration = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRequestConfiguration = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRequestConfiguration = new TableInfo("RequestConfiguration", _columnsRequestConfiguration, _foreignKeysRequestConfiguration, _indicesRequestConfiguration);
        final TableInfo _existingRequestConfiguration = TableInfo.read(_db, "RequestConfiguration");
        if (! _infoRequestConfiguration.equals(_existingRequestConfiguration)) {
          return new RoomOpenHelper.ValidationResult(false, "RequestConfiguration(com.dalrera.android.services.core.internal.data.RequestConfiguration).\n"
                  + " Expected:\n" + _infoRequestConfiguration + "\n"
                  + " Found:\n" + _existingRequestConfiguration);
        }
        final HashMap<String, TableInfo.Column> _columnsWsResult = new HashMap<String, TableInfo.Column>(7);
        _columnsWsResult.put("service", new TableInfo.Column("service", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWsResult.put("success", new TableInfo.Column("success", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWsResult.put("errorType", new TableInfo.Column("errorType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWsResult.put("server_ts", new TableInfo.Column("server_ts", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // local_ts is the only NOT NULL column outside the key; the error fields stay nullable, so
        // a row may carry no error details.
        _columnsWsResult.put("local_ts", new TableInfo.Column("local_ts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWsResult.put("error_code", new TableInfo.Column("error_code", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWsResult.put("error_message", new TableInfo.Column("error_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWsResult = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWsResult = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWsResult = new TableInfo("WsResult", _columnsWsResult, _foreignKeysWsResult, _indicesWsResult);
        final TableInfo _existingWsResult = TableInfo.read(_db, "WsResult");
        if (! _infoWsResult.equals(_existingWsResult)) {
          return new RoomOpenHelper.ValidationResult(false, "WsResult(com.dalrera.android.services.core.internal.data.WsResult).\n"
                  + " Expected:\n" + _infoWsResult + "\n"
                  + " Found:\n" + _existingWsResult);
        }
        final HashMap<String, TableInfo.Column> _columnsDbPushConfiguration = new HashMap<String, TableInfo.Column>(4);
        // push_configuration_connector alone forms the key, so at most one push configuration row
        // exists per connector value.
        _columnsDbPushConfiguration.put("push_configuration_connector", new TableInfo.Column("push_configuration_connector", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbPushConfiguration.put("push_configuration_token", new TableInfo.Column("push_configuration_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbPushConfiguration.put("push_configuration_system_enabled", new TableInfo.Column("push_configuration_system_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbPushConfiguration.put("push_id", new TableInfo.Column("push_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbPushConfiguration = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbPushConfiguration = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbPushConfiguration = new TableInfo("DbPushConfiguration", _columnsDbPushConfiguration, _foreignKeysDbPushConfiguration, _indicesDbPushConfiguration);
        final TableInfo _existingDbPushConfiguration = TableInfo.read(_db, "DbPushConfiguration");
        if (! _infoDbPushConfiguration.equals(_existingDbPushConfiguration)) {
          return new RoomOpenHelper.ValidationResult(false, "DbPushConfiguration(com.dalrera.android.services.core.internal.data.DbPushConfiguration).\n"
                  + " Expected:\n" + _infoDbPushConfiguration + "\n"
                  + " Found:\n" + _existingDbPushConfiguration);
        }
        final HashMap<String, TableInfo.Column> _columnsCustomData = new HashMap<String, TableInfo.Column>(3);
        _columnsCustomData.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomData.put("key", new TableInfo.Column("key", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // Here value is NOT NULL, unlike ConfigurationEntry.value, so SQLite rejects a CustomData
        // row written with a null value.
        _columnsCustomData.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomData = new TableInfo("CustomData", _columnsCustomData, _foreignKeysCustomData, _indicesCustomData);
        final TableInfo _existingCustomData = TableInfo.read(_db, "CustomData");
        if (! _infoCustomData.equals(_existingCustomData)) {
          return new RoomOpenHelper.ValidationResult(false, "CustomData(com.dalrera.android.services.core.internal.data.db.CustomDataEntity).\n"
                  + " Expected:\n" + _infoCustomData + "\n"
                  + " Found:\n" + _existingCustomData);
        }
        // Reached only when all twelve tables matched; the message is null because there is
        // nothing to report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "61599bbe649de5cccd0c76cf0754935e", "9242a81c28454918a0d8fc0a3ed1384d");
    // Context and file name come from the builder's configuration, and the builder's SQLite helper
    // factory builds the helper, so a custom factory takes effect here; a null name gives an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public CustomDataDao getCustomDataDao() {
    // The first check runs unlocked so later calls avoid synchronization. If two threads both see
    // null, the first to take the lock creates the implementation, and the second rechecks inside
    // the lock and returns that same instance.
    if (customDataDao != null) {
      return customDataDao;
    } else {
      // All getters lock the same monitor, this, so a first call to one DAO getter waits for
      // another getter's first call to finish.
      synchronized(this) {
        if(customDataDao == null) {
          customDataDao = new CustomDataDaoImpl(this);
        }
        return customDataDao;
      }
    }
  }

  @Override
  public AppInitDao getAppInitDao() {
    if (initAppDao != null) {
      return initAppDao;
    } else {
      synchronized(this) {
        if(initAppDao == null) {
          // Same lazy pattern: AppInitDao is served by InitAppDaoImpl, created once per database
          // instance.
          initAppDao = new InitAppDaoImpl(this);
        }
        return initAppDao;
      }
    }
  }

  @Override
  public SessionDao getSessionDao() {
    if (sessionDao != null) {
      return sessionDao;
    } else {
      synchronized(this) {
        if(sessionDao == null) {
          // SessionDao is served by SessionTagDaoImpl, created at most once per database instance.
          sessionDao = new SessionTagDaoImpl(this);
        }
        return sessionDao;
      }
    }
  }

  @NonNull
  @Override
  public List<Migration> getAutoMigrations(
       @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns four migration objects, covering 7 to 8, 8 to 9, 10 to 11 and 11 to 12, which Room
    // registers with the configured migrations; the spec map is not consulted, in line with the
    // empty set from getRequiredAutoMigrationSpecs.
    return Arrays.asList(new Migration7To8(),new Migration8To9(),new Migration10To11(),new Migration11To12());
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set means no migration needs a spec instance, so the builder does not have to
    // supply any AutoMigrationSpec.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type-converter classes its implementation reports through a
    // static method; on initialization Room checks that every listed converter class was provided
    // to the builder and fails otherwise.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AppInitDao.class, InitAppDaoImpl.emptyClassList());
    _typeConvertersMap.put(SessionDao.class, SessionTagDaoImpl.getRequiredTypeConverters());
    _typeConvertersMap.put(IdentityDao.class, IdentityDaoImpl.emptyTypeList());
    _typeConvertersMap.put(RequestDao.class, RequestDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CustomDataDao.class, CustomDataDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public RequestDao getRequestConfigurationDao() {
    if (requestDao != null) {
      return requestDao;
    } else {
      synchronized(this) {
        if(requestDao == null) {
          // RequestDao is served by RequestDaoImpl, created once per database instance under the
          // shared lock.
          requestDao = new RequestDaoImpl(this);
        }
        return requestDao;
      }
    }
  }

  @Override
  public IdentityDao getPushConfigurationDao() {
    if (identityDao != null) {
      return identityDao;
    } else {
      synchronized(this) {
        if(identityDao == null) {
          // This getter returns the IdentityDao field, built once as IdentityDaoImpl with the same
          // double-checked locking as the other DAO getters.
          identityDao = new IdentityDaoImpl(this);
        }
        return identityDao;
      }
    }
  }
}
