/*
 * Implements AppDataDao over Room for the application table. getAll returns LiveData from the
 * invalidation tracker, which reruns the query whenever the table is written while the data is
 * observed. insertAll and deleteAll block and each runs in its own transaction. Both fail fast
 * when called from inside a coroutine-based transaction. The insert adapter and the delete
 * statement are built once in the constructor and reused. Nullable text fields are bound through a
 * helper that writes NULL.
 */
package app.splash;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrera.android.services.core.sfr.internal.data.cdn.WsApplicationData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room implementation of AppDataDao.
 */
public final class AppDataDaoImpl implements AppDataDao {
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insert: it holds the insert SQL and the field-to-placeholder
   * binding.
   */
  private final EntityInsertionAdapter<WsApplicationData> __insertionAdapterOfWsApplicationData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AppDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWsApplicationData = new EntityInsertionAdapter<WsApplicationData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a conflicting row into an overwrite, so inserting a list received again
        // updates the stored rows.
        return "INSERT OR REPLACE INTO `dalrera_core_sfr_application` (`package_name`,`name`,`description`,`icon`,`timestamp`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WsApplicationData value) {
        // Goes through the helper, so a null field is stored as SQL NULL instead of reaching
        // bindString.
        bindString(stmt, 1, value.packageName);
        bindString(stmt, 2, value.name);
        bindString(stmt, 3, value.description);
        bindString(stmt, 4, value.icon);
        stmt.bindLong(5, value.timestamp);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM dalrera_core_sfr_application";
      }
    };
  }

  /**
   * Binds NULL for a null value and the text otherwise, so each nullable column takes the same
   * path.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * An empty list: no type converters are needed for this table.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public LiveData<List<WsApplicationData>> getAll() {
    // Takes no arguments and is acquired once for the life of the LiveData. Every rerun reuses it,
    // so it is released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM dalrera_core_sfr_application", 0);
    // Observes only this table, outside a transaction. The callable reruns on each invalidation,
    // so after insertAll or deleteAll commit, the observers get the new list.
    return __db.getInvalidationTracker().createLiveData(new String[] { "dalrera_core_sfr_application" }, false, new Callable<List<WsApplicationData>>() {
      @Override
      public List<WsApplicationData> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each index is looked up by name and throws if a column is missing, so a schema
          // mismatch fails at once instead of reading the wrong column.
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          // Sized to the row count, so the list does not grow while rows are added.
          final List<WsApplicationData> _result = new ArrayList<WsApplicationData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WsApplicationData _item = new WsApplicationData();
            // Unlike the other text columns, read with no NULL check.
            _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
            _item.name = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
            _item.description = _cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription);
            _item.icon = _cursor.isNull(_cursorIndexOfIcon) ? null : _cursor.getString(_cursorIndexOfIcon);
            _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _result.add(_item);
          }
          // An empty table gives an empty list, never null.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query can rerun any number of times while observed, so the pooled statement is
        // returned only when this callable is collected.
        _statement.release();
      }
    });
  }

  @Override
  public void insertAll(List<WsApplicationData> applicationDataList) {
    // Throws if the caller is inside a coroutine-based transaction, where this blocking write
    // could wait on itself.
    __db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction, so a failure part way leaves none of it
    // stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWsApplicationData.insert(applicationDataList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Handed out for this call and released in finally, after the transaction ends, so the next
    // call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row; the row count is ignored, and an observed getAll emits an empty list
      // after commit.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
