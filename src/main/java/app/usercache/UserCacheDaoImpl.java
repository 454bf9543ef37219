/*
 * Implements the user cache data access interface on a Room database. Insert and update each run
 * their adapter in a transaction that commits only if no exception escapes. The lookup binds two
 * string arguments into a pooled query and maps the first cursor row into a UserCache. It always
 * releases the cursor and the query. Both adapters bind the same five entity fields in the same
 * order, and the update adds the id again for its WHERE clause.
 */
package app.usercache;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserCacheDaoImpl implements UserCacheDao {
  // Every adapter, statement and transaction here works against this database.
  private final RoomDatabase __db;

  // On the insert path, a zero id is turned into NULL so that SQLite picks a new key.
  private final EntityInsertionAdapter<UserCache> __insertionAdapterOfUserCache;

  // On the update path, the stored row is matched by id and all five columns are rewritten.
  private final EntityDeletionOrUpdateAdapter<UserCache> __updateAdapterOfUserCache;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserAndData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserCacheDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserCache = new EntityInsertionAdapter<UserCache>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) gives NULL when the bound id is 0. For example, a fresh entity with id 0
        // gets a generated id, while one with id 7 overwrites the row whose id is 7 through OR
        // REPLACE.
        return "INSERT OR REPLACE INTO `user_cache` (`id`,`user_id`,`data_id`,`raw_data`,`update_date`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserCache value) {
        // The id is always bound as it is; the nullif in the SQL handles the 0 case.
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getDataId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDataId());
        }
        if (value.getRawData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRawData());
        }
        // The update date is a primitive long and is bound with no null check.
        stmt.bindLong(5, value.getUpdateDate());
      }
    };
    this.__updateAdapterOfUserCache = new EntityDeletionOrUpdateAdapter<UserCache>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE resolves a unique-key clash by deleting the clashing row. If no row has the
        // given id, nothing changes.
        return "UPDATE OR REPLACE `user_cache` SET `id` = ?,`user_id` = ?,`data_id` = ?,`raw_data` = ?,`update_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserCache value) {
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getDataId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDataId());
        }
        if (value.getRawData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRawData());
        }
        stmt.bindLong(5, value.getUpdateDate());
        // The sixth placeholder repeats the id for the WHERE clause, so the id column is rewritten
        // with its own value.
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteByUserAndData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_cache where user_id = ? and data_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_cache where user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_cache";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void update(UserCache userCache) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle reports the changed-row count, but that count is not passed on. An update that
      // matches no row returns normally.
      __updateAdapterOfUserCache.handle(userCache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(UserCache userCache) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A thrown insert skips setTransactionSuccessful, so endTransaction rolls the write back.
      __insertionAdapterOfUserCache.insert(userCache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public UserCache getByUserAndData(String userId, String dataId) {
    final String _sql = "SELECT * FROM user_cache where user_id = ? and data_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds NULL, and user_id = NULL is never true in SQL, so the lookup returns
    // null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (dataId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dataId);
    }
    __db.assertNotSuspendingTransaction();
    // The false flag makes the cursor be used directly without copying, and no cancellation signal
    // is given.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name. A missing column throws rather than mapping the
      // wrong value.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDataId = CursorUtil.getColumnIndexOrThrow(_cursor, "data_id");
      final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "raw_data");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final UserCache _result;
      // Only the first matching row is mapped; any further matches are ignored.
      if(_cursor.moveToFirst()) {
        // This constructor stamps the current time, which setUpdateDate overwrites below with the
        // stored value.
        _result = new UserCache();
        final int _tmpId;
        // The id is read as a plain int, matching the primitive field.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        final String _tmpDataId;
        if (_cursor.isNull(_cursorIndexOfDataId)) {
          _tmpDataId = null;
        } else {
          _tmpDataId = _cursor.getString(_cursorIndexOfDataId);
        }
        _result.setDataId(_tmpDataId);
        final String _tmpRawData;
        if (_cursor.isNull(_cursorIndexOfRawData)) {
          _tmpRawData = null;
        } else {
          _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
        }
        _result.setRawData(_tmpRawData);
        final long _tmpUpdateDate;
        _tmpUpdateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
        _result.setUpdateDate(_tmpUpdateDate);
      } else {
        // No match yields null, although the interface carries no nullability annotation for it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
