/*
 * Stores MoreInfo rows in one Room table and reads them back. The constructor prepares an INSERT
 * OR REPLACE adapter and a shared DELETE statement, both tied to the same database. insertAll and
 * deleteAll each run their write inside a transaction of their own. getMoreInfoList and getCount
 * take a pooled query, read its cursor, and close the cursor and release the query in a finally
 * block. Null fields go to the table as SQL NULL and come back as null.
 */
package app.splash;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of MoreInfoDao. The language list is stored as JSON text through
 * StringListConverters.
 */
public final class MoreInfoDaoImpl implements MoreInfoDao {
  /**
   * Every statement and transaction in this class runs against this one database.
   */
  private final RoomDatabase __db;

  /**
   * With OR REPLACE, a row that clashes with an existing row on a unique or primary key replaces
   * that row instead of aborting the insert.
   */
  private final EntityInsertionAdapter<MoreInfo> __insertionAdapterOfMoreInfo;

  /**
   * This statement is compiled once and reused. Each use must pair acquire with release, as
   * deleteAll does.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public MoreInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMoreInfo = new EntityInsertionAdapter<MoreInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `dalrera_core_sfr_more_info` (`device`,`type`,`version`,`language`,`language_default`,`file`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MoreInfo value) {
        // Binding indexes are 1-based and follow the column order of the INSERT text above, so
        // reordering either one without the other stores values in the wrong columns.
        bindString(stmt, 1, value.device);
        bindString(stmt, 2, value.type);
        bindString(stmt, 3, value.version);
        // A null list becomes SQL NULL, because listToJson returns null for it. A list of "fr" and
        // "en" is stored as the JSON text of a two-element array.
        bindString(stmt, 4, StringListConverters.listToJson(value.language));
        bindString(stmt, 5, value.languageDefault);
        bindString(stmt, 6, value.file);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM dalrera_core_sfr_more_info";
      }
    };
  }

  /**
   * Routes a null field to bindNull, so a missing value is stored as SQL NULL rather than passed
   * to bindString.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public List<MoreInfo> getMoreInfoList(String device, String type) {
    // The query is taken from Room's pool with two placeholders and must be released in the
    // finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM dalrera_core_sfr_more_info WHERE device=? AND type=?", 2);
    // A null argument binds NULL. In SQL, device=NULL is never true, so a null device or type
    // always yields an empty list.
    if (device == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, device);
    }
    if (type == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, type);
    }
    __db.assertNotSuspendingTransaction();
    // Passing false means the cursor is not copied into memory first. Passing null means the query
    // has no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, before the loop, so the row order of SELECT * does not
      // matter. A missing column throws here instead of being read wrongly.
      final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "device");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfLanguageDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "language_default");
      final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
      final List<MoreInfo> _result = new ArrayList<MoreInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The constructor takes only the first three columns. The remaining fields are assigned
        // after it.
        final MoreInfo _item = new MoreInfo(_cursor.getString(_cursorIndexOfDevice),
            _cursor.getString(_cursorIndexOfType), _cursor.getString(_cursorIndexOfVersion));
        // A NULL language column gives a null list, not an empty one.
        _item.language = StringListConverters.jsonToList(_cursor.isNull(_cursorIndexOfLanguage) ? null : _cursor.getString(_cursorIndexOfLanguage));
        _item.languageDefault = _cursor.isNull(_cursorIndexOfLanguageDefault) ? null : _cursor.getString(_cursorIndexOfLanguageDefault);
        _item.file = _cursor.isNull(_cursorIndexOfFile) ? null : _cursor.getString(_cursorIndexOfFile);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, on both the normal path and
      // the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM dalrera_core_sfr_more_info", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // count(*) returns exactly one row, so the 0 fallback applies only if the cursor is
      // unexpectedly empty.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(List<MoreInfo> moreInfoList) {
    __db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction. If any insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back every row, including those already inserted.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMoreInfo.insert(moreInfoList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released only after the
    // transaction ends, in the same finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
