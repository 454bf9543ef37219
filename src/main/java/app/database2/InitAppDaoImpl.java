/*
 * Implements AppInitDao on Room over four tables: init_app_response, init_app_status,
 * ConfigurationEntry and GAdId. The constructor builds one insert-or-replace adapter and one
 * delete-all statement per table, all bound to the same RoomDatabase. Each write method runs its
 * adapter or statement inside a begin, mark-successful, end transaction. Reads acquire a
 * RoomSQLiteQuery, map the first cursor row into a model object (or null when no row matches) and
 * release the query. The LiveData variants keep their query until the callable is finalized and
 * re-run it whenever the invalidation tracker reports a change to the watched table.
 */
package app.database2;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.FlagRecord;
import app.model.SettingEntry2;

import com.dalrera.android.services.common.api.data.Status;
import com.dalrera.android.services.core.internal.data.Polls;
import com.dalrera.android.services.core.internal.data.ServerResponse;
import com.dalrera.android.services.core.internal.data.WsInitApp;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class InitAppDaoImpl implements AppInitDao {
  /**
   * The single database behind every adapter, shared statement, query and transaction in this
   * class.
   */
  private final RoomDatabase database;
  
  /**
   * Flattens a WsInitApp.Response into one init_app_response row, spreading its nested
   * serverResponse and polls objects over separate columns.
   */
  private final EntityInsertionAdapter<WsInitApp.Response> responseInsertion;
  
  private final EntityInsertionAdapter<Status> statusInsertion;
  
  private final EntityInsertionAdapter<SettingEntry2> configurationInsertion;
  
  /**
   * Writes FlagRecord objects into the GAdId table, storing its two flags as integer columns.
   */
  private final EntityInsertionAdapter<FlagRecord> gAdIdInsertion;
  
  /**
   * Each SharedSQLiteStatement compiles its DELETE once and lends it out through acquire and
   * release. A caller must release the statement it acquired so that later calls can reuse it.
   */
  private final SharedSQLiteStatement deleteResponses;
  
  private final SharedSQLiteStatement deleteStatuses;
  
  private final SharedSQLiteStatement deleteConfigurations;
  
  private final SharedSQLiteStatement deleteGAdId;
  
  public InitAppDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.responseInsertion = new EntityInsertionAdapter<WsInitApp.Response>(__db) {
        @Override
        public String createQuery() {
          return "INSERT OR REPLACE INTO `init_app_response` (`id`,`server_timestamp`,`device_timestamp`,`nps`,`redirectToStore`) VALUES (?,?,?,?,?)";
        }
        
        @Override
        public void bind(SupportSQLiteStatement stmt, WsInitApp.Response in) {
          // Bind positions follow the column list in createQuery: 1 id, 2 server_timestamp, 3
          // device_timestamp, 4 nps, 5 redirectToStore. A missing nested object sets both of its
          // columns to NULL. For example, a response with polls == null stores NULL for nps and
          // redirectToStore.
          stmt.bindLong(1, in.id);
          if (in.serverResponse != null) {
            stmt.bindLong(2, in.serverResponse.serverTimestamp);
            stmt.bindLong(3, in.serverResponse.deviceTimestamp);
          } else {
            stmt.bindNull(2);
            stmt.bindNull(3);
          } 
          if (in.polls != null) {
            stmt.bindLong(4, in.polls.getNps());
            stmt.bindLong(5, in.polls.getRedirectToStore());
          } else {
            stmt.bindNull(4);
            stmt.bindNull(5);
          } 
        }
      };
    this.statusInsertion = new EntityInsertionAdapter<Status>(__db) {
        @Override
        public String createQuery() {
          return "INSERT OR REPLACE INTO `init_app_status` (`id`,`app_action`,`message`,`url`,`count`) VALUES (?,?,?,?,?)";
        }
        
        @Override
        public void bind(SupportSQLiteStatement stmt, Status in) {
          // id, action and count are primitives and are always bound. message and url are nullable
          // strings that become NULL when absent.
          stmt.bindLong(1, in.id);
          stmt.bindLong(2, in.action);
          if (in.message == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, in.message);
          } 
          if (in.url == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, in.url);
          } 
          stmt.bindLong(5, in.count);
        }
      };
    this.configurationInsertion = new EntityInsertionAdapter<SettingEntry2>(__db) {
        @Override
        public String createQuery() {
          return "INSERT OR REPLACE INTO `ConfigurationEntry` (`name`,`key`,`value`) VALUES (?,?,?)";
        }
        
        @Override
        public void bind(SupportSQLiteStatement stmt, SettingEntry2 in) {
          // All three columns accept NULL, so a SettingEntry2 with a null key is stored, but
          // getConfigurationValue can never find it.
          if (in.name == null) {
            stmt.bindNull(1);
          } else {
            stmt.bindString(1, in.name);
          } 
          if (in.key == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, in.key);
          } 
          if (in.value == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, in.value);
          } 
        }
      };
    this.gAdIdInsertion = new EntityInsertionAdapter<FlagRecord>(__db) {
        @Override
        public String createQuery() {
          // nullif turns a bound 0 into NULL, so a rowId of 0 is stored as a NULL id rather than
          // 0. For example, rowId 0 gives id NULL, while rowId 5 gives id 5 and replaces any row
          // that conflicts with it.
          return "INSERT OR REPLACE INTO `GAdId` (`id`,`googleAdIdEnabled`,`googleAdIdAuthorized`,`googleAdId`) VALUES (nullif(?, 0),?,?,?)";
        }
        
        @Override
        public void bind(SupportSQLiteStatement stmt, FlagRecord in) {
          stmt.bindLong(1, in.rowId);
          // The flags are stored as 1 or 0. getGAdId maps any nonzero value back to true.
          stmt.bindLong(2, in.firstFlag ? 1L : 0L);
          stmt.bindLong(3, in.secondFlag ? 1L : 0L);
          if (in.label == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, in.label);
          } 
        }
      };
    this.deleteResponses = new SharedSQLiteStatement(__db) {
        @Override
        public String createQuery() {
          return "DELETE FROM init_app_response";
        }
      };
    this.deleteStatuses = new SharedSQLiteStatement(__db) {
        @Override
        public String createQuery() {
          return "DELETE FROM init_app_status";
        }
      };
    this.deleteConfigurations = new SharedSQLiteStatement(__db) {
        @Override
        public String createQuery() {
          return "DELETE FROM configurationentry";
        }
      };
    this.deleteGAdId = new SharedSQLiteStatement(__db) {
        @Override
        public String createQuery() {
          return "DELETE FROM GAdId";
        }
      };
  }
  
  @Override
  public LiveData<Status> getAppStatusLiveData() {
    // ORDER BY id DESC LIMIT 1 selects only the status with the highest id, so older rows stay in
    // the table but are never returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id, app_action, message, url, count FROM init_app_status ORDER BY id DESC LIMIT 1", 0);
    // The false flag means the callable runs without a transaction. It re-runs whenever
    // init_app_status is invalidated, for example after insertAppStatus or deleteAppStatuses.
    return this.database.getInvalidationTracker().createLiveData(new String[] { "init_app_status" }, false, new Callable<Status>() {
          @Override
          public Status call() throws Exception {
            Status _result;
            Cursor _cursor = DBUtil.query(InitAppDaoImpl.this.database, _statement, false, null);
            try {
              // An empty table yields null, so observers must handle a null Status.
              if (_cursor.moveToFirst()) {
                int _tmpAction;
                String _tmpMessage;
                String _tmpUrl;
                // Columns are read by position, matching the SELECT order: 0 id, 1 app_action, 2
                // message, 3 url, 4 count. id is assigned after construction because the Status
                // constructor does not take it.
                _tmpAction = _cursor.getInt(1);
                if (_cursor.isNull(2)) {
                  _tmpMessage = null;
                } else {
                  _tmpMessage = _cursor.getString(2);
                } 
                if (_cursor.isNull(3)) {
                  _tmpUrl = null;
                } else {
                  _tmpUrl = _cursor.getString(3);
                } 
                int _tmpCount = _cursor.getInt(4);
                Status _tmpResult = new Status(_tmpAction, _tmpMessage, _tmpUrl, _tmpCount);
                _tmpResult.id = _cursor.getInt(0);
                _result = _tmpResult;
              } else {
                _result = null;
              } 
            } finally {
              _cursor.close();
            } 
            return _result;
          }
          
          // The same query object is reused on every re-run, so it is released only here when the
          // callable is finalized, not in the call's finally block.
          @Override
          protected void finalize() {
            _statement.release();
          }
        });
  }
  
  @Override
  public String getConfigurationValue(String key) {
    String _result;
    // When several entries share a key, ORDER BY name returns the value of the entry with the
    // smallest name. A null key binds NULL, and `key`=NULL is never true, so the result is then
    // null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT value FROM ConfigurationEntry WHERE `key`=? ORDER BY name limit 1", 1);
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    } 
    this.database.assertNotSuspendingTransaction();
    // The single read is wrapped in a transaction, and it is marked successful before the cursor
    // closes. endTransaction in the outer finally runs even when the query throws.
    this.database.beginTransaction();
    try {
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
      try {
        // A missing row and a row whose value is NULL both produce null, so callers cannot tell
        // the two cases apart.
        if (_cursor.moveToFirst()) {
          if (_cursor.isNull(0)) {
            _result = null;
          } else {
            _result = _cursor.getString(0);
          } 
        } else {
          _result = null;
        } 
        this.database.setTransactionSuccessful();
      } finally {
        _cursor.close();
        _statement.release();
      } 
      return _result;
    } finally {
      this.database.endTransaction();
    } 
  }
  
  @Override
  public LiveData<Polls> getPollsLiveData() {
    // Reads the two poll columns from the newest response row, watched through init_app_response,
    // so insertAppResponse and deleteAppResponses both trigger a re-run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT nps, redirectToStore FROM init_app_response ORDER BY id DESC LIMIT 1", 0);
    return this.database.getInvalidationTracker().createLiveData(new String[] { "init_app_response" }, false, new Callable<Polls>() {
          @Override
          public Polls call() throws Exception {
            Polls _result;
            Cursor _cursor = DBUtil.query(InitAppDaoImpl.this.database, _statement, false, null);
            try {
              if (_cursor.moveToFirst()) {
                int _tmpNps = _cursor.getInt(0);
                int _tmpRedirectToStore = _cursor.getInt(1);
                // Polls are built from two ints. The timestamps stored in the same row are ignored
                // here and are read by getServerResponse instead.
                Polls _tmpResult = new Polls(_tmpNps, _tmpRedirectToStore);
                _result = _tmpResult;
              } else {
                _result = null;
              } 
            } finally {
              _cursor.close();
            } 
            return _result;
          }
          
          @Override
          protected void finalize() {
            _statement.release();
          }
        });
  }
  
  @Override
  public Long[] insertAll(SettingEntry2... entries) {
    Long[] _result;
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Returns the row ids in the same order as the entries. If any insert throws,
      // setTransactionSuccessful is skipped, so endTransaction rolls back the whole batch.
      _result = this.configurationInsertion.insertAndReturnIdsArrayBox(entries);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    } 
    return _result;
  }
  
  @Override
  public Status getAppStatus() {
    Status _result;
    // The one-shot counterpart of getAppStatusLiveData, with the same query and mapping, but it
    // releases the query in the finally block because it is used once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id, app_action, message, url, count FROM init_app_status ORDER BY id DESC LIMIT 1", 0);
    this.database.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      if (_cursor.moveToFirst()) {
        int _tmpAction;
        String _tmpMessage;
        String _tmpUrl;
        _tmpAction = _cursor.getInt(1);
        if (_cursor.isNull(2)) {
          _tmpMessage = null;
        } else {
          _tmpMessage = _cursor.getString(2);
        } 
        if (_cursor.isNull(3)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(3);
        } 
        int _tmpCount = _cursor.getInt(4);
        Status _tmpResult = new Status(_tmpAction, _tmpMessage, _tmpUrl, _tmpCount);
        _tmpResult.id = _cursor.getInt(0);
        _result = _tmpResult;
      } else {
        _result = null;
      } 
    } finally {
      _cursor.close();
      _statement.release();
    } 
    return _result;
  }
  
  @Override
  public void insertGAdId(FlagRecord googleAdInfoFlags) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Insert-or-replace means a record whose id matches an existing row overwrites that row
      // instead of adding a second one.
      this.gAdIdInsertion.insert(googleAdInfoFlags);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    } 
  }
  
  @Override
  public FlagRecord getGAdId() {
    FlagRecord _result;
    // SELECT * with LIMIT 1 and no ORDER BY means that if GAdId holds several rows, which one is
    // returned is not defined by the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM GAdId LIMIT 1", 0);
    this.database.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Because the query selects *, columns are looked up by name rather than by position. A
      // missing column throws before any row is read.
      int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      int _cursorIndexOfGoogleAdIdEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "googleAdIdEnabled");
      int _cursorIndexOfGoogleAdIdAuthorized = CursorUtil.getColumnIndexOrThrow(_cursor, "googleAdIdAuthorized");
      int _cursorIndexOfGoogleAdId = CursorUtil.getColumnIndexOrThrow(_cursor, "googleAdId");
      if (_cursor.moveToFirst()) {
        String _tmpGoogleAdId;
        long _tmpRowId = _cursor.getLong(_cursorIndexOfId);
        int _tmp = _cursor.getInt(_cursorIndexOfGoogleAdIdEnabled);
        boolean _tmpFirstFlag = (_tmp != 0);
        int _tmp2 = _cursor.getInt(_cursorIndexOfGoogleAdIdAuthorized);
        boolean _tmpSecondFlag = (_tmp2 != 0);
        if (_cursor.isNull(_cursorIndexOfGoogleAdId)) {
          _tmpGoogleAdId = null;
        } else {
          _tmpGoogleAdId = _cursor.getString(_cursorIndexOfGoogleAdId);
        } 
        // The constructor order (firstFlag, secondFlag, label, rowId) differs from the insert's
        // column order (id, enabled, authorized, label). Keep both in step when changing
        // FlagRecord.
        FlagRecord _tmpResult = new FlagRecord(_tmpFirstFlag, _tmpSecondFlag, _tmpGoogleAdId, _tmpRowId);
        _result = _tmpResult;
      } else {
        _result = null;
      } 
    } finally {
      _cursor.close();
      _statement.release();
    } 
    return _result;
  }
  
  @Override
  public void insertAppStatus(Status status) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.statusInsertion.insert(status);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    } 
  }
  
  @Override
  public void insertAppResponse(WsInitApp.Response pollsResp) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Replaces any init_app_response row with the same id, and the LiveData readers always see
      // the highest id.
      this.responseInsertion.insert(pollsResp);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    } 
  }
  
  @Override
  public void deleteAppResponses() {
    this.database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in the finally block
    // after endTransaction, so it returns to the shared statement even when the delete fails.
    SupportSQLiteStatement _stmt = this.deleteResponses.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteResponses.release(_stmt);
    } 
  }
  
  @Override
  public LiveData<String> getConfigurationValueLiveData(String key) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT value FROM ConfigurationEntry WHERE `key`=? ORDER BY name limit 1", 1);
    if (key == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, key);
    } 
    // The true flag runs the callable in a transaction, matching its own beginTransaction. The key
    // is bound once, so this LiveData always tracks that one key and re-runs on any
    // ConfigurationEntry change.
    return this.database.getInvalidationTracker().createLiveData(new String[] { "ConfigurationEntry" }, true, new Callable<String>() {
          @Override
          public String call() throws Exception {
            InitAppDaoImpl.this.database.beginTransaction();
            try {
              Cursor _cursor = DBUtil.query(InitAppDaoImpl.this.database, _statement, false, null);
              try {
                String _result;
                if (_cursor.moveToFirst()) {
                  String _tmpStr;
                  if (_cursor.isNull(0)) {
                    _tmpStr = null;
                  } else {
                    _tmpStr = _cursor.getString(0);
                  } 
                  _result = _tmpStr;
                } else {
                  _result = null;
                } 
                // Marking the transaction successful before returning lets endTransaction commit
                // rather than roll back.
                InitAppDaoImpl.this.database.setTransactionSuccessful();
                return _result;
              } finally {
                _cursor.close();
              } 
            } finally {
              InitAppDaoImpl.this.database.endTransaction();
            } 
          }
          
          @Override
          protected void finalize() {
            _statement.release();
          }
        });
  }
  
  @Override
  public ServerResponse getServerResponse() {
    ServerResponse _result;
    // Takes both timestamps from the newest response row. It returns null only when the table is
    // empty.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT server_timestamp, device_timestamp FROM init_app_response ORDER BY id DESC LIMIT 1", 0);
    this.database.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      if (_cursor.moveToFirst()) {
        ServerResponse _tmpResult = new ServerResponse();
        _tmpResult.serverTimestamp = _cursor.getLong(0);
        _tmpResult.deviceTimestamp = _cursor.getLong(1);
        _result = _tmpResult;
      } else {
        _result = null;
      } 
    } finally {
      _cursor.close();
      _statement.release();
    } 
    return _result;
  }
  
  @Override
  public void deleteAppStatuses() {
    this.database.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = this.deleteStatuses.acquire();
    this.database.beginTransaction();
    try {
      // Clears every status row. getAppStatus then returns null until insertAppStatus runs again.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteStatuses.release(_stmt);
    } 
  }
  
  @Override
  public int deleteAllConfigurationEntries() {
    int _result;
    this.database.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = this.deleteConfigurations.acquire();
    this.database.beginTransaction();
    try {
      // Returns the number of rows deleted. For example, it returns 3 if three entries were
      // stored, or 0 on an empty table. The lower-case table name still matches ConfigurationEntry
      // because SQLite compares table names without regard to case.
      _result = _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteConfigurations.release(_stmt);
    } 
    return _result;
  }
  
  /**
   * Returns Collections' shared immutable empty list, so adding to the result throws
   * UnsupportedOperationException.
   */
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }
}
